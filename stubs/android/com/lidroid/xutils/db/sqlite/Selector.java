// Small working replacement of xUtils 2's Selector: a bean class and one "column op ?" condition
// for DbUtils.findFirst.
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private String where;
    private String[] whereArgs;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** The op is used as given ("=", "=="); the value is bound as a parameter. */
    public Selector where(String columnName, String op, Object value) {
        where = columnName + " " + op + " ?";
        whereArgs = new String[] { String.valueOf(value) };
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhere() {
        return where;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }
}
