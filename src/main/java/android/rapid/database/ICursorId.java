/*
 * Marks a field with an id string, kept at runtime so reflection can read it from the field.
 */
package android.rapid.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ICursorId {
    String id();
}
