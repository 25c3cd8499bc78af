/*
 * Converts a KClass to its Java Class and, in getWrapperJavaClass, replaces a primitive class with
 * its boxed wrapper class.
 */
package app.reflect

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass

fun getJavaClass(c: KClass<*>): Class<*> {
    // The cast requires the ClassReference implementation that Kotlin uses for ::class references;
    // any other KClass implementation throws ClassCastException.
    return (c as ClassReference).jClass
}

fun getWrapperJavaClass(c: KClass<*>): Class<*> {
    var clazz: Class<*> = getJavaClass(c)
    // Non-primitive classes are returned unchanged; for example Int::class maps to "int" and so
    // becomes java.lang.Integer.
    if (clazz.isPrimitive) {
        if(clazz.name == "double") {
            clazz = java.lang.Double::class.java
        }else if (clazz.name == "int"){
            clazz = java.lang.Integer::class.java
        }else if (clazz.name == "byte"){
            clazz = java.lang.Byte::class.java
        }else if (clazz.name == "char"){
            clazz = java.lang.Character::class.java
        }else if (clazz.name == "long"){
            clazz = java.lang.Long::class.java
        }else if (clazz.name == "void"){
            clazz = java.lang.Void::class.java
        }else if (clazz.name == "boolean"){
            clazz = java.lang.Boolean::class.java
        }else if (clazz.name == "float"){
            clazz = java.lang.Float::class.java
        }else if (clazz.name == "short"){
            clazz = java.lang.Short::class.java
        }
    }
    return clazz
}
