// Small working replacement of xUtils 2's DbUtils: keeps beans marked with @Table/@Column/@Id in an
// SQLite database through android.database.sqlite.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private final String dbName;

        DaoConfig(String dbName) {
            this.dbName = dbName;
        }

        public String getDbName() {
            return dbName;
        }
    }

    private final SQLiteDatabase database;
    private final DaoConfig daoConfig;

    private DbUtils(Context context, String dbName) {
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        daoConfig = new DaoConfig(dbName);
    }

    /**
     * Without a name this stub opens "default.db", while xUtils 2 uses "xUtils.db" as its default
     * database name.
     */
    public static DbUtils create(Context context) {
        return create(context, "default.db", 1, null);
    }

    /** Calls the listener when the stored version is lower than dbVersion, then stores dbVersion. */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        // Every call opens a new DbUtils on the database, while xUtils 2 keeps one instance per
        // database name and returns it on later calls.
        DbUtils db = new DbUtils(context, dbName);
        int oldVersion = db.database.getVersion();
        if (oldVersion < dbVersion) {
            if (listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public void close() {
        database.close();
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        try {
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[] { tableName(entityType) });
            try {
                return cursor.moveToFirst() && cursor.getInt(0) > 0;
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(entityType))
                .append(" (").append(idField(entityType).getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columnFields(entityType)) {
            sql.append(", ").append(field.getAnnotation(Column.class).column()).append(' ').append(sqlType(field.getType()));
        }
        sql.append(')');
        try {
            database.execSQL(sql.toString());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Null when the table or the row is missing. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        Class<?> entityType = selector.getEntityType();
        if (!tableIsExist(entityType)) {
            return null;
        }
        String where = selector.getWhere() == null ? "" : " WHERE " + selector.getWhere();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM " + tableName(entityType) + where + " LIMIT 1",
                    selector.getWhereArgs());
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                Constructor<?> constructor = entityType.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                for (Field field : columnFields(entityType)) {
                    readField(cursor, field.getAnnotation(Column.class).column(), field, entity);
                }
                Field idField = idField(entityType);
                readField(cursor, idField.getName(), idField, entity);
                return (T) entity;
            } finally {
                cursor.close();
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /** Creates the table when missing, inserts the row (without the id) and sets the new id on the entity. */
    public void save(Object entity) throws DbException {
        Class<?> entityType = entity.getClass();
        createTableIfNotExist(entityType);
        try {
            ContentValues values = new ContentValues();
            for (Field field : columnFields(entityType)) {
                String column = field.getAnnotation(Column.class).column();
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Long) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else {
                    values.put(column, value.toString());
                }
            }
            long id = database.insertOrThrow(tableName(entityType), null, values);
            Field idField = idField(entityType);
            if (idField.getType() == long.class) {
                idField.setLong(entity, id);
            } else {
                idField.setInt(entity, (int) id);
            }
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        Field idField = idField(entity.getClass());
        try {
            database.delete(tableName(entity.getClass()), idField.getName() + " = ?",
                    new String[] { String.valueOf(idField.get(entity)) });
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static String tableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table != null ? table.name() : entityType.getSimpleName();
    }

    /** The @Id field, else the field named "id", searched up the class chain. */
    private static Field idField(Class<?> entityType) {
        Field named = null;
        for (Class<?> cls = entityType; cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.isAnnotationPresent(Id.class)) {
                    field.setAccessible(true);
                    return field;
                }
                if (named == null && field.getName().equals("id")) {
                    named = field;
                }
            }
        }
        if (named != null) {
            named.setAccessible(true);
        }
        return named;
    }

    private static List<Field> columnFields(Class<?> entityType) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> cls = entityType; cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    /** Columns the table lacks and NULL values leave the field as it is. */
    private static void readField(Cursor cursor, String column, Field field, Object entity) throws IllegalAccessException {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        if (type == int.class) {
            field.setInt(entity, cursor.getInt(index));
        } else if (type == long.class) {
            field.setLong(entity, cursor.getLong(index));
        } else if (type == boolean.class) {
            field.setBoolean(entity, cursor.getInt(index) != 0);
        } else if (type == float.class) {
            field.setFloat(entity, cursor.getFloat(index));
        } else if (type == double.class) {
            field.setDouble(entity, cursor.getDouble(index));
        } else {
            field.set(entity, cursor.getString(index));
        }
    }
}
