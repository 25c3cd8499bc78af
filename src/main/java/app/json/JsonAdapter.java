/*
 * Runtime-retained annotation naming a class in its required value, with nullSafe defaulting to
 * true.
 */
package app.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonAdapter {

    boolean nullSafe() default true;

    Class value();
}
