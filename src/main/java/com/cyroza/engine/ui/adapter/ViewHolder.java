package com.cyroza.engine.ui.adapter;

/**
 * Base class for view holders; the protected constructor limits creation to subclasses and this
 * package.
 */
public class ViewHolder {
    protected ViewHolder() {
    }
}
