/*
 * Represents a Java type for Gson-style type handling. The constructor canonicalizes the given
 * type and then caches its raw class and hash code, so equality and hashing work on the canonical
 * form. The constructor is package-private, so code outside the package obtains tokens through the
 * two static get methods.
 */
package app.typetoken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public class TypeToken<T> {
    final Class rawType;
    final int hashCode;
    final Type type;
    TypeToken(Type type) {
        // checkNotNull rejects a null type before canonicalization.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = $Gson$Types.getRawType(this.type);
        this.hashCode = this.type.hashCode();
    }

    public static TypeToken get(Class type) {
        return new TypeToken<>(type);
    }

    public static TypeToken get(Type type) {
        return new TypeToken<>(type);
    }
    public final Class getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares canonical types, so two tokens built separately for the same type are equal.
        return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken)o).type);
    }

    @Override
    public final int hashCode() {
        return this.hashCode;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
