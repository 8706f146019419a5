/*
 * String lookup by resource id, with plural and format variants, for host apps to supply.
 */
package com.cyroza.engine;

public interface AVLi18nSupport {
    String getQuantityString(int id, int quantity);

    String getQuantityString(int id, int quantity, Object... formatArgs);

    String getString(int id);

    String getString(int id, Object... formatArgs);

    String[] getStringArray(int id);
}
