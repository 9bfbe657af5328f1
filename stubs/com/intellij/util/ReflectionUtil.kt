// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.util

object ReflectionUtil {
    @JvmStatic
    fun <T> getField(objectClass: Class<*>, instance: Any?, fieldType: Class<T>?, fieldName: String): T? = try {
        val field = objectClass.getDeclaredField(fieldName).apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        field.get(instance) as T?
    } catch (e: ReflectiveOperationException) {
        null
    }
}
