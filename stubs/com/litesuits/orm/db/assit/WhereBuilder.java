/* Stand-in for LiteOrm's WhereBuilder (not served by a registry): a WHERE clause on one table, values as parameters. */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final Class<?> table;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    private WhereBuilder(Class<?> table) {
        this.table = table;
    }

    public static WhereBuilder create(Class<?> table) {
        return new WhereBuilder(table);
    }

    public WhereBuilder equals(String column, Object value) {
        where.append(column).append("=?");
        args.add(value);
        return this;
    }

    public Class<?> getTableClass() {
        return table;
    }

    public String createWhereString() {
        return where.toString();
    }

    public Object[] transToStringArray() {
        return args.toArray();
    }
}
