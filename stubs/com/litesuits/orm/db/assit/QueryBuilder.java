/* Stand-in for LiteOrm's QueryBuilder (not served by a registry): a query on one table with a WHERE clause. */
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    private final Class<T> table;
    private String where;
    private Object[] whereArgs;

    public QueryBuilder(Class<T> table) {
        this.table = table;
    }

    public QueryBuilder<T> where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public Class<T> getQueryClass() {
        return table;
    }

    public String getWhere() {
        return where;
    }

    public Object[] getWhereArgs() {
        return whereArgs;
    }
}
