package com.cyroza.engine.ui.adapter;

public class ViewHolder2 {
    protected ViewHolder2() {
    }
}
