/*
 * Marks a field as a table column; SQLiteHelper reads id() by reflection as the column name.
 */
package android.rapid.database.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IDBId {
    String id();
}
