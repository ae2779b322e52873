/*
 * Stores objects of one class as rows of one SQLite table by reflecting over fields annotated with
 * IDBId. The constructor records each annotated field's column name and type in mColumn, and
 * onCreate turns that map into a table with an auto-increment _index key. insert and update read
 * an object's annotated values and bind them as SQL arguments. The findAll variants build one new
 * instance per row and copy cursor columns into its fields. Each data method opens the database,
 * logs and swallows any exception, and closes the database in finally.
 */
package android.rapid.database.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.rapid.log.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *暂不支持事务 多线程操作时需要自行做同步
 */

public class SQLiteHelper<T> extends SQLiteOpenHelper {

    private static final LogUtil.Tag TAG =new  LogUtil.Tag("SQLiteHelper");
    private String mTableName;

    /**
     * Only String and Integer have an SQLite type here; readColumn likewise reads only Integer
     * columns as int and everything else as text.
     */
    private static final HashMap<Class<?>, String> CLASS_TYPES;

    /**
     * Column name to field type, filled by registerObjectByIDBId; being a HashMap, column order in
     * CREATE TABLE is not fixed, and a repeated id keeps the last field's type.
     */
    private HashMap<String, Class<?>> mColumn = new HashMap<>();

    /**
     * Used by findAll to create row objects through newInstance, so the class needs an accessible
     * no-argument constructor.
     */
    private final Class<T> Tclass;

    static {
        CLASS_TYPES = new HashMap<>();
        CLASS_TYPES.put(String.class, "TEXT");
        CLASS_TYPES.put(Integer.class, "INTEGER");
    }

    /**
     * Version is fixed at 1 with no cursor factory; the table name defaults to the simple class
     * name, so a class Note maps to table Note.
     */
    public SQLiteHelper(Context context, String name, Class<T> t) {
        super(context, name, null, 1);
        Tclass = t;
        mTableName = Tclass.getSimpleName();
        registerObjectByIDBId(Tclass);
    }

    /**
     * Affects every later statement, including onCreate if the database file has not been created
     * yet.
     */
    public void setTableName(String name) {
        mTableName = name;
    }

    /**
     * 注册IDBId标记的列
     * @param cls 类对象
     */
    public void registerObjectByIDBId(Class<?> cls) {
        Field[] fields = cls.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    IDBId idAnnotation = field.getAnnotation(IDBId.class);
                    if (idAnnotation != null) {
                        String columnName = idAnnotation.id();
                        mColumn.put(columnName, field.getType());
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG,"registerObjectByIDBId exception");
                }
            }
        }
    }

    /**
     * Uses the object's runtime class; a null field value stays in the map as null, so insert and
     * update bind SQL NULL for it.
     */
    private HashMap<String, Object> getObjectValueByIDBId(Object classObj) {
        HashMap<String, Object> columnValue = new HashMap<>();
        Field[] fields = classObj.getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    IDBId idAnnotation = field.getAnnotation(IDBId.class);
                    if (idAnnotation != null) {
                        String columnName = idAnnotation.id();
                        columnValue.put(columnName, field.get(classObj));
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG,"getObjectValueByIDBId exception");
                }
            }
        }
        return columnValue;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE " + mTableName);
        sql.append(" (");
        // _index is declared below as the auto-increment key, so a field with that id must not add
        // it a second time. It stays in mColumn, so that findAll reads it back for update.
        sql.append("_index INTEGER PRIMARY KEY AUTOINCREMENT,");
        Iterator iterator = mColumn.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if ("_index".equals(entry.getKey())) {
                continue;
            }
            sql.append(entry.getKey() + " " + CLASS_TYPES.get(entry.getValue()));
            sql.append(",");
        }
        // Drops the trailing comma; with no annotated columns it drops the one after the _index
        // clause, leaving a valid one-column table.
        sql.deleteCharAt(sql.length() - 1);
        sql.append(")");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("ALTER TABLE " + mTableName + " ADD COLUMN other TEXT");
    }

    /**
     * Reads an Integer field's column as an Integer, any other as a String, and a NULL column as null.
     */
    private Object readColumn(Cursor c, String key) {
        // The column is found by name, so the column order returned by SELECT * does not matter.
        int i = c.getColumnIndex(key);
        return c.isNull(i) ? null : mColumn.get(key) == Integer.class ? c.getInt(i) : c.getString(i);
    }

    /**
     * Returns every row; if an exception occurs partway, the rows built before it are still
     * returned.
     */
    public List<T> findAll() {
        List<T> list= new ArrayList<>();
        Cursor c =null;
        // Reused across rows, which is sound because every key is overwritten for each row before
        // the fields are set.
        HashMap<String, Object> columnValue = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            c = db.rawQuery("SELECT * FROM " + mTableName, null);
            while (c.moveToNext()) {
                T obj = Tclass.newInstance();
                for (String key : mColumn.keySet()) {
                    columnValue.put(key, readColumn(c, key));
                }
                Field[] fields = obj.getClass().getDeclaredFields();
                if (fields != null && fields.length > 0) {
                    for (Field field : fields) {
                        field.setAccessible(true);
                        IDBId idAnnotation = field.getAnnotation(IDBId.class);
                        if (idAnnotation != null) {
                            // A field gets the value read for its annotation id, so an Integer
                            // field holding 3 in the table becomes Integer 3 on the object.
                            field.set(obj, columnValue.get(idAnnotation.id()));
                        }
                    }
                }
                list.add(obj);
            }
        } catch (Exception e) {
            LogUtil.e(TAG,"findAll exception");
        }finally {
            if(c != null){
                c.close();
            }
            // The database is closed after each call, so the next call reopens it.
            db.close();
        }
        return list;
    }

    /**
     * sql is appended verbatim after WHERE and selectionArgs fill its ? placeholders, e.g.
     * findAll("age>?", new String[]{"3"}).
     */
    public List<T> findAll(String sql,String[] selectionArgs) {
        SQLiteDatabase db = getReadableDatabase();
        List<T> list= new ArrayList<>();
        Cursor c =null;
        HashMap<String, Object> columnValue = new HashMap<>();
        try {
            c = db.rawQuery("SELECT * FROM " + mTableName + " WHERE "+sql, selectionArgs);
            while (c.moveToNext()) {
                T obj = Tclass.newInstance();
                for (String key : mColumn.keySet()) {
                    columnValue.put(key, readColumn(c, key));
                }
                Field[] fields = obj.getClass().getDeclaredFields();
                if (fields != null && fields.length > 0) {
                    for (Field field : fields) {
                        field.setAccessible(true);
                        IDBId idAnnotation = field.getAnnotation(IDBId.class);
                        if (idAnnotation != null) {
                            field.set(obj, columnValue.get(idAnnotation.id()));
                        }
                    }
                }
                list.add(obj);
            }
        } catch (Exception e) {
            LogUtil.e(TAG,"findAll exception");
        }finally {
            if(c != null){
                c.close();
            }
            db.close();
        }
        return list;
    }


    /**
     * 删除表中所有数据
     */
    public void delAll(){
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("DELETE FROM "+mTableName);
        } catch (Exception e) {
            LogUtil.e(TAG,"delAll exception");
        }finally {
            db.close();
        }
    }

    /**
     * 删除表中数据
     * @param sql 条件sql String
     * @param selectionArgs 条件sql args
     */
    public void delAll(String sql,String[] selectionArgs){
        SQLiteDatabase db = getWritableDatabase();
        try {
          db.execSQL("DELETE FROM "+mTableName+" WHERE "+sql,selectionArgs);
        } catch (Exception e) {
            LogUtil.e(TAG,"delAll exception");
        }finally {
            db.close();
        }
    }

    /**
     * 插入数据
     * @param t 需要插入的object
     */
    public void insert(T t) {
        StringBuilder sql_key= new StringBuilder();
        StringBuilder sql_value =new StringBuilder();
        List<Object> objects = new ArrayList<>();
        sql_key.append("INSERT INTO " + mTableName);
        sql_key.append(" (");
        HashMap<String, Object> columnValue = getObjectValueByIDBId(t);
        Iterator iterator = columnValue.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sql_key.append(entry.getKey());
            sql_key.append(",");

            sql_value.append("?");
            sql_value.append(",");

            objects.add(entry.getValue());
        }
        // Removes the trailing comma from both the column list and the placeholder list.
        sql_key.deleteCharAt(sql_key.length() - 1);
        sql_key.append(") ");
        sql_key.append("VALUES (");
        sql_value.deleteCharAt(sql_value.length() - 1);
        sql_value.append(")");

        sql_key.append(sql_value);
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(sql_key.toString(),objects.toArray());
        } catch (Exception e) {
            LogUtil.e(TAG,"insert exception");
        }finally {
            db.close();
        }
    }

    // 目前仅适合单表 使用_index主键更新
    public void update(T t) {
        StringBuilder sql_key= new StringBuilder();
        List<Object> objects = new ArrayList<>();
        sql_key.append("UPDATE " + mTableName+" SET ");
        HashMap<String, Object> columnValue = getObjectValueByIDBId(t);
        Object index= columnValue.get("_index");
        // Removed so the key is not rewritten in the SET list.
        columnValue.remove("_index");
        Iterator iterator = columnValue.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sql_key.append(entry.getKey());
            sql_key.append("=?");
            sql_key.append(",");
            objects.add(entry.getValue());
        }
        sql_key.deleteCharAt(sql_key.length() - 1);
        sql_key.append(" WHERE _index=?");
        // Added last to match the WHERE placeholder, which follows all SET placeholders.
        objects.add(index);
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(sql_key.toString(), objects.toArray());
        }catch (Exception e){
            LogUtil.e(TAG,"update exception");
        }finally {
            db.close();
        }
    }

}
