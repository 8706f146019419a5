/*
 * Stand-in for LiteOrm (com.litesuits.orm, not served by a registry), over Android's SQLite.
 * Maps every non-static, non-transient field of a class and its superclasses to a column
 * (name from @Column, else the field name); the table (from @Table, else the simple class name)
 * is created on first use. save replaces rows by primary key. Values go in as SQL parameters.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {
    private static final String TAG = "LiteOrm";
    private final SQLiteOpenHelper helper;
    private final Set<String> createdTables = new HashSet<>();
    private boolean debugged;

    private LiteOrm(Context context, String name) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static LiteOrm newSingleInstance(Context context, String name) {
        return new LiteOrm(context, name);
    }

    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    public long save(Object entity) {
        SQLiteDatabase db = open(entity.getClass());
        ContentValues values = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            put(values, column(f), get(f, entity));
        }
        return db.insertWithOnConflict(table(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public <T> int save(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = open(entities.iterator().next().getClass());
        int n = 0;
        db.beginTransaction();
        try {
            for (T entity : entities) {
                if (save(entity) != -1) {
                    n++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return n;
    }

    public int update(Object entity) {
        Field key = primaryKey(entity.getClass());
        SQLiteDatabase db = open(entity.getClass());
        ContentValues values = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            put(values, column(f), get(f, entity));
        }
        return db.update(table(entity.getClass()), values, column(key) + "=?",
                new String[]{String.valueOf(get(key, entity))});
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        Class<T> claxx = qb.getQueryClass();
        List<Field> fields = fields(claxx);
        ArrayList<T> list = new ArrayList<>();
        Cursor c = open(claxx).query(table(claxx), null, qb.getWhere(), strings(qb.getWhereArgs()),
                null, null, null);
        try {
            while (c.moveToNext()) {
                T entity = newInstance(claxx);
                for (Field f : fields) {
                    int i = c.getColumnIndex(column(f));
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(entity, read(c, i, f.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    public long queryCount(Class<?> claxx) {
        return queryCount(new QueryBuilder<>(claxx));
    }

    public long queryCount(QueryBuilder<?> qb) {
        Class<?> claxx = qb.getQueryClass();
        String sql = "SELECT COUNT(*) FROM " + table(claxx) + (qb.getWhere() == null ? "" : " WHERE " + qb.getWhere());
        Cursor c = open(claxx).rawQuery(sql, strings(qb.getWhereArgs()));
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    public int delete(Class<?> claxx) {
        return open(claxx).delete(table(claxx), null, null);
    }

    public int delete(WhereBuilder where) {
        Class<?> claxx = where.getTableClass();
        return open(claxx).delete(table(claxx), where.createWhereString(), strings(where.transToStringArray()));
    }

    private SQLiteDatabase open(Class<?> claxx) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = table(claxx);
        synchronized (createdTables) {
            if (createdTables.add(table)) {
                // Only a missing table is created. A table that already exists keeps its columns,
                // so a field added to an entity later gets no column here, whereas LiteOrm adds
                // new columns to existing tables.
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
                List<Field> fields = fields(claxx);
                for (int i = 0; i < fields.size(); i++) {
                    Field f = fields.get(i);
                    sql.append(i > 0 ? ", " : "").append(column(f)).append(' ').append(sqlType(f.getType()));
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        sql.append(" PRIMARY KEY");
                    }
                }
                db.execSQL(sql.append(')').toString());
                // Only these CREATE TABLE statements are logged when debugged. Saves, queries and
                // deletes log nothing here, while LiteOrm's debug mode logs its other operations
                // too.
                if (debugged) {
                    Log.d(TAG, sql.toString());
                }
            }
        }
        return db;
    }

    private static String table(Class<?> claxx) {
        Table t = claxx.getAnnotation(Table.class);
        return t != null ? t.value() : claxx.getSimpleName();
    }

    private static String column(Field f) {
        Column c = f.getAnnotation(Column.class);
        return c != null ? c.value() : f.getName();
    }

    private static List<Field> fields(Class<?> claxx) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static Field primaryKey(Class<?> claxx) {
        for (Field f : fields(claxx)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        throw new IllegalArgumentException(claxx + " has no @PrimaryKey");
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class) {
            return "INTEGER";
        }
        return "BLOB";
    }

    private static void put(ContentValues values, String column, Object v) {
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof String || v instanceof Character) {
            values.put(column, v.toString());
        } else if (v instanceof Float || v instanceof Double) {
            values.put(column, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            values.put(column, ((Number) v).longValue());
        } else if (v instanceof Boolean) {
            values.put(column, (Boolean) v ? 1 : 0);
        } else if (v instanceof byte[]) {
            values.put(column, (byte[]) v);
        } else {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(v);
                out.close();
                values.put(column, bytes.toByteArray());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static Object read(Cursor c, int i, Class<?> t) throws Exception {
        if (t == String.class) return c.getString(i);
        if (t == char.class || t == Character.class) return c.getString(i).charAt(0);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == byte[].class) return c.getBlob(i);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(i)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    private static String[] strings(Object[] args) {
        if (args == null) {
            return null;
        }
        String[] s = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            s[i] = String.valueOf(args[i]);
        }
        return s;
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> claxx) throws Exception {
        try {
            Constructor<T> constructor = claxx.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            // entities without a no-argument constructor are made without calling one
        }
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return (T) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, claxx);
    }
}
