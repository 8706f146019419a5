/*
 * Empty event class with no data; its type alone is the signal.
 */
package com.talnovex.CleanSpirit.app.bean;

public class ScanAppOkEvent {
}
