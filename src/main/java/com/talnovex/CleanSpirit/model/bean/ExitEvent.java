/*
 * Empty event class with no fields; only its type carries meaning.
 */
package com.talnovex.CleanSpirit.model.bean;

public class ExitEvent {
}
