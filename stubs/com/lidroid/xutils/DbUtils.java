/*
 * Stand-in for xUtils 2 DbUtils: a small entity store on a real SQLite database. The table comes
 * from the entity class (@Table name, one column per non-static field, @Id as primary key) and
 * every value goes in as an SQL parameter. Written from the project's callers (ActivityService,
 * VoteActivity).
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbUtils {

    /** One instance per database name, shared by services and activities. */
    private static final HashMap<String, DbUtils> sInstances = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private boolean allowTransaction = false;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        DbUtils db = sInstances.get(dbName);
        if (db == null) {
            Context app = context.getApplicationContext();
            if (app == null) {
                app = context;
            }
            db = new DbUtils(app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            sInstances.put(dbName, db);
        }
        return db;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /**
     * The first row whose every column equals the entity's value (null matches NULL), or null
     * when there is none or the table was never created.
     */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Object entity) throws DbException {
        Class<?> cls = entity.getClass();
        String table = getTableName(cls);
        Cursor cursor = null;
        try {
            if (!tableExists(table)) {
                return null;
            }
            List<Field> fields = getColumns(cls);
            StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table).append('"');
            List<String> args = new ArrayList<String>();
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                Object value = field.get(entity);
                sql.append(i == 0 ? " WHERE \"" : " AND \"").append(field.getName());
                if (value == null) {
                    sql.append("\" IS NULL");
                } else {
                    sql.append("\"=?");
                    args.add(toSqlString(value));
                }
            }
            sql.append(" LIMIT 1");
            cursor = database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            if (!cursor.moveToFirst()) {
                return null;
            }
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object result = constructor.newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                if (index >= 0 && !cursor.isNull(index)) {
                    field.set(result, readValue(cursor, index, field.getType()));
                }
            }
            return (T) result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates the entity's table when needed and inserts the entity with its own id.
     */
    public boolean saveBindingId(Object entity) throws DbException {
        Class<?> cls = entity.getClass();
        String table = getTableName(cls);
        List<Field> fields = getColumns(cls);
        if (allowTransaction) {
            database.beginTransaction();
        }
        try {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                sql.append(i == 0 ? "\"" : ", \"").append(field.getName()).append("\" ")
                        .append(getColumnType(field.getType()));
                if (field.getAnnotation(Id.class) != null) {
                    sql.append(" PRIMARY KEY");
                }
            }
            sql.append(')');
            database.execSQL(sql.toString());

            ContentValues values = new ContentValues();
            for (Field field : fields) {
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Long || value instanceof Integer) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
            // The id is inserted as set and never written back. xUtils instead has an int or long
            // id generated and stores it in the entity.
            database.insertOrThrow(table, null, values);
            if (allowTransaction) {
                database.setTransactionSuccessful();
            }
            return true;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (allowTransaction) {
                database.endTransaction();
            }
        }
    }

    private boolean tableExists(String table) {
        Cursor cursor = database.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static String getTableName(Class<?> cls) {
        Table table = cls.getAnnotation(Table.class);
        if (table != null && table.name().length() > 0) {
            return table.name();
        }
        return cls.getName().replace('.', '_');
    }

    /** Non-static, non-transient fields of a storable type, superclass fields included. */
    private static List<Field> getColumns(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || getColumnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String getColumnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // Fields of other types, such as dates or byte arrays, get no column in this stub. xUtils
        // stores these through its column converters.
        return null;
    }

    private static String toSqlString(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return value.toString();
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }
}
