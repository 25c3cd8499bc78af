/*
 * Runtime-retained annotation with two boolean flags, deserialize and serialize, each defaulting
 * to true.
 */
package app.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Expose {

    boolean deserialize() default true;

    boolean serialize() default true;
}
