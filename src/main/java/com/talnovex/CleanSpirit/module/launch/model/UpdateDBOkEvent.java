/*
 * An empty marker type with no fields, meaningful only by its class.
 */
package com.talnovex.CleanSpirit.module.launch.model;

public class UpdateDBOkEvent {
}
