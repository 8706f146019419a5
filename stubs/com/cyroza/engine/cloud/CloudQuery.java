/* Stand-in for the engine's cloud service client (not available here): a report always fails. */
package com.cyroza.engine.cloud;

/**
 * False-positive report to the cloud. No cloud address is configured, so the submission fails.
 */
public final class CloudQuery {
    public static int queryVirus(String path, String virusName) {
        return -1;
    }
}
