package com.cyroza.engine.ui.widget;

/**
 * Package-private constant holder; VISIBLE is 0.
 */
final class ProgressTextVisibility {
    static final int VISIBLE = 0;
}
