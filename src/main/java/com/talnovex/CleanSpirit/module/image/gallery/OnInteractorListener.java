/*
 * Marker interface with no methods, so implementing it requires nothing.
 */
package com.talnovex.CleanSpirit.module.image.gallery;

public interface OnInteractorListener {
}
