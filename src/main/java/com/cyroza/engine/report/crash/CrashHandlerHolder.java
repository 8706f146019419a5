/*
 * Holds the shared CrashHandler, which is built when getInstance first loads this class.
 */
package com.cyroza.engine.report.crash;

final class CrashHandlerHolder {
    static final CrashHandler instance = new CrashHandler();
    CrashHandlerHolder() {
    }
}
