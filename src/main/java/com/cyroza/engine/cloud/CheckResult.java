package com.cyroza.engine.cloud;

public final class CheckResult {
    public String virusName;
    public boolean malicious;
}
