package dev.j_a.ide.lsp

import com.intellij.openapi.util.Key

/**
 * User data keys whose names are unique to the plug-in that bundles this copy of the library.
 */
object PluginKey {
    @JvmStatic
    fun <T> create(name: String): Key<T> = Key.create(UniquePluginId.create(name))
}
