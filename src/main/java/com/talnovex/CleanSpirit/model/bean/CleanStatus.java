/*
 * Four cleaning states: NO_CLEAN, ONLY_CLEAN_FILE, CLEAN_ALL and PUBLIC.
 */
package com.talnovex.CleanSpirit.model.bean;

public enum CleanStatus {
    NO_CLEAN,
    ONLY_CLEAN_FILE,
    CLEAN_ALL,
    PUBLIC,
}
