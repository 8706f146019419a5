/* Stand-in for LiteOrm's AssignType (not served by a registry): the key is set by the caller. */
package com.litesuits.orm.db.enums;

public enum AssignType {
    BY_MYSELF
}
