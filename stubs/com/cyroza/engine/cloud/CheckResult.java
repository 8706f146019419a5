/* Stand-in for the engine's cloud service client (not available here): a cloud verdict on one app. */
package com.cyroza.engine.cloud;

public final class CheckResult {
    public String virusName;
    public boolean malicious;
}
