/*
 * Holds one file path string, set at construction and readable through its getter.
 */
package com.talnovex.CleanSpirit.model.event;

public class CreateVideoThumbEvent {
    private String path;

    public CreateVideoThumbEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
