/*
 * Runtime-retained annotation holding a required primary name and an optional array of alternates,
 * empty by default.
 */
package app.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedName {

    String[] alternate() default {};

    String value();
}
