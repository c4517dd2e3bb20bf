// Stand-in for the afinal library's FinalDb (not served): a real SQLite store, one table per model class
// (table from @Table, key from @Id or a field named id, an int key auto-incremented on save).
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {

    private static final String DB_NAME = "afinal.db";
    private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();
    private static final Map<Class<?>, TableInfo> INFOS = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase db;
    private final Set<String> checkedTables = new HashSet<String>();

    private FinalDb(Context context) {
        db = new SQLiteOpenHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /** 同一个数据库文件共用一个实例 */
    public static synchronized FinalDb create(Context context) {
        String path = context.getDatabasePath(DB_NAME).getAbsolutePath();
        FinalDb finalDb = INSTANCES.get(path);
        if (finalDb == null || !finalDb.db.isOpen()) {
            finalDb = new FinalDb(context);
            INSTANCES.put(path, finalDb);
        }
        return finalDb;
    }

    public void save(Object entity) {
        TableInfo info = table(entity.getClass());
        // With an int or long key, this stub always leaves the key out of the insert and writes
        // the new row id back into the entity. In afinal, save does not touch the entity's id;
        // saveBindId is the method that writes it back.
        ContentValues values = info.values(entity, !info.autoKey);
        long rowId = db.insertOrThrow(quote(info.name), info.autoKey ? quote(info.key.getName()) : null, values);
        if (info.autoKey) {
            info.set(info.key, entity, rowId);
        }
    }

    /** 按主键更新 */
    public void update(Object entity) {
        TableInfo info = table(entity.getClass());
        db.update(quote(info.name), info.values(entity, false), quote(info.key.getName()) + "=?",
                new String[]{String.valueOf(info.get(info.key, entity))});
    }

    /** 按给定条件更新（主键以外的所有字段） */
    public void update(Object entity, String strWhere) {
        TableInfo info = table(entity.getClass());
        db.update(quote(info.name), info.values(entity, false), emptyToNull(strWhere), null);
    }

    public void delete(Object entity) {
        TableInfo info = table(entity.getClass());
        deleteById(entity.getClass(), info.get(info.key, entity));
    }

    public void deleteById(Class<?> clazz, Object id) {
        TableInfo info = table(clazz);
        db.delete(quote(info.name), quote(info.key.getName()) + "=?", new String[]{String.valueOf(id)});
    }

    public void deleteAll(Class<?> clazz) {
        db.delete(quote(table(clazz).name), null, null);
    }

    public void deleteByWhere(Class<?> clazz, String strWhere) {
        db.delete(quote(table(clazz).name), emptyToNull(strWhere), null);
    }

    public void dropTable(Class<?> clazz) {
        TableInfo info = table(clazz);
        db.execSQL("DROP TABLE IF EXISTS " + quote(info.name));
        synchronized (checkedTables) {
            checkedTables.remove(info.name);
        }
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return findAllByWhere(clazz, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return findAllByWhere(clazz, strWhere, null);
    }

    /**
     * Private in this stub, unlike afinal, where findAllByWhere with an orderBy argument is
     * public.
     */
    private <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
        TableInfo info = table(clazz);
        List<T> list = new ArrayList<T>();
        Cursor c = db.query(quote(info.name), null, emptyToNull(strWhere), null, null, null, emptyToNull(orderBy));
        try {
            while (c.moveToNext()) {
                T entity = newInstance(clazz);
                for (Field f : info.fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        info.set(f, entity, read(c, i, f.getType()));
                    }
                }
                list.add(entity);
            }
        } finally {
            c.close();
        }
        // afinal treats a field named _id as the key before one named id; this stub only
        // recognizes @Id or a field named id.
        return list;
    }

    // ---- 表结构 ----

    private TableInfo table(Class<?> clazz) {
        TableInfo info;
        synchronized (INFOS) {
            info = INFOS.get(clazz);
            if (info == null) {
                info = new TableInfo(clazz);
                INFOS.put(clazz, info);
            }
        }
        synchronized (checkedTables) {
            if (!checkedTables.contains(info.name)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(info.name)).append(" (");
                for (Field f : info.fields) {
                    if (f != info.fields.get(0)) sql.append(", ");
                    sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
                    if (f == info.key) sql.append(info.autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
                db.execSQL(sql.append(')').toString());
                checkedTables.add(info.name);
            }
        }
        return info;
    }

    private static class TableInfo {
        final String name;
        final List<Field> fields = new ArrayList<Field>();
        final Field key;
        final boolean autoKey;

        TableInfo(Class<?> clazz) {
            Table table = clazz.getAnnotation(Table.class);
            name = table != null && table.name().length() > 0 ? table.name() : clazz.getName().replace('.', '_');
            Field idField = null, named = null;
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Fields of any type that sqlType does not map are skipped here, so references
                    // to other model classes get no column. afinal maps such references through
                    // @ManyToOne and @OneToMany.
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null) continue;
                    f.setAccessible(true);
                    fields.add(f);
                    if (idField == null && f.isAnnotationPresent(Id.class)) idField = f;
                    if (named == null && f.getName().equals("id")) named = f;
                }
            }
            key = idField != null ? idField : named;
            if (key == null) throw new IllegalStateException(clazz + " has no @Id field nor a field named id");
            fields.remove(key);
            fields.add(0, key);
            Class<?> t = key.getType();
            autoKey = t == int.class || t == Integer.class || t == long.class || t == Long.class;
        }

        ContentValues values(Object entity, boolean withKey) {
            ContentValues cv = new ContentValues();
            for (Field f : fields) {
                if (f == key && !withKey) continue;
                Object v = get(f, entity);
                String col = quote(f.getName()); // 列名加引号，插入/更新语句里原样使用
                if (v == null) cv.putNull(col);
                else if (v instanceof Integer) cv.put(col, (Integer) v);
                else if (v instanceof Long) cv.put(col, (Long) v);
                else if (v instanceof Float) cv.put(col, (Float) v);
                else if (v instanceof Double) cv.put(col, (Double) v);
                else if (v instanceof Boolean) cv.put(col, (Boolean) v ? 1 : 0);
                else if (v instanceof Date) cv.put(col, ((Date) v).getTime());
                else if (v instanceof byte[]) cv.put(col, (byte[]) v);
                else cv.put(col, v.toString()); // String, BigDecimal
            }
            return cv;
        }

        Object get(Field f, Object entity) {
            try {
                return f.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Field f, Object entity, Object value) {
            try {
                Class<?> t = f.getType();
                if (value instanceof Long && (t == int.class || t == Integer.class)) value = ((Long) value).intValue();
                f.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == String.class || t == BigDecimal.class) return "TEXT";
        if (t == byte[].class) return "BLOB";
        return null;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == Date.class) return new Date(c.getLong(i));
        if (t == BigDecimal.class) return new BigDecimal(c.getString(i));
        if (t == byte[].class) return c.getBlob(i);
        return c.getString(i);
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + clazz, e);
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static String emptyToNull(String s) {
        return s == null || s.trim().length() == 0 ? null : s;
    }
}
