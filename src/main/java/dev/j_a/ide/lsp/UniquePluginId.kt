package dev.j_a.ide.lsp

/**
 * Names of topics and keys, made unique to the plug-in that bundles this copy of the library:
 * each plug-in has a class loader of its own, and two copies of the library must not share a topic.
 */
object UniquePluginId {
    private val suffix = "@" + Integer.toHexString(System.identityHashCode(UniquePluginId::class.java.classLoader))

    @JvmStatic
    fun create(name: String): String = name + suffix
}
