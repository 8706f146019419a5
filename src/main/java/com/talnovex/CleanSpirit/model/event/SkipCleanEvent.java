/*
 * An empty class with no fields, so only the type itself carries any meaning.
 */
package com.talnovex.CleanSpirit.model.event;

public class SkipCleanEvent {
}
