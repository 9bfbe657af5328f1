// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

interface PluginDescriptor

/** The declarations of every META-INF/plugin.xml on the class path, as IntelliJ reads them when it loads plug-ins. */
object PluginDescriptors {
    class Declaration(val name: String, val attributes: Map<String, String>)

    /**
     * Each plugin.xml is read on its own: xi:include and the config files of optional depends are
     * not followed, as IntelliJ follows them.
     */
    val declarations: List<Declaration> by lazy {
        val loader = PluginDescriptors::class.java.classLoader
        loader.getResources("META-INF/plugin.xml").toList().flatMap { url ->
            val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
            val id = root.getElementsByTagName("id").item(0)?.textContent?.trim()
            root.childElements().flatMap { section ->
                val namespace = section.getAttribute("defaultExtensionNs").ifEmpty { id ?: "" }
                section.childElements().map { element ->
                    val name = when (section.tagName) {
                        "extensions" -> "$namespace.${element.tagName}"
                        "extensionPoints" -> "extensionPoint"
                        else -> "${section.tagName}.${element.tagName}"
                    }
                    val attributes = (0 until element.attributes.length).associate { element.attributes.item(it).nodeName to element.attributes.item(it).nodeValue }
                    Declaration(name, attributes)
                }
            }
        }
    }

    fun named(name: String): List<Map<String, String>> = declarations.filter { it.name == name }.map { it.attributes }

    fun instantiate(className: String, vararg arguments: Any): Any {
        val type = Class.forName(className, true, PluginDescriptors::class.java.classLoader)
        val constructor = type.declaredConstructors.firstOrNull { c -> c.parameterCount == arguments.size } ?: type.declaredConstructors.first { it.parameterCount == 0 }
        constructor.isAccessible = true
        return constructor.newInstance(*arguments.take(constructor.parameterCount).toTypedArray())
    }

    private fun Element.childElements(): List<Element> = (0 until childNodes.length).mapNotNull { childNodes.item(it) as? Element }
}

class ExtensionPoint<T : Any> internal constructor(private val name: String) {
    /** Adds [extension] until [parentDisposable] is disposed, as a test does. */
    fun registerExtension(extension: T, parentDisposable: Disposable) {
        ExtensionPointName.registered.computeIfAbsent(name) { CopyOnWriteArrayList() }.add(extension)
        Disposer.register(parentDisposable) { ExtensionPointName.registered[name]?.remove(extension) }
    }
}

class ExtensionPointName<T : Any>(val name: String) {
    /**
     * The order attribute is ignored: declared extensions come in plugin.xml order and registered
     * ones after them, whereas IntelliJ sorts by first, last, before and after.
     */
    @Suppress("UNCHECKED_CAST")
    val extensionList: List<T>
        get() = (declared.computeIfAbsent(name) { PluginDescriptors.named(name).map { PluginDescriptors.instantiate(it.getValue("implementation")) } } +
            registered[name].orEmpty()) as List<T>

    val point: ExtensionPoint<T> get() = ExtensionPoint(name)

    companion object {
        private val declared = ConcurrentHashMap<String, List<Any>>()
        internal val registered = ConcurrentHashMap<String, CopyOnWriteArrayList<Any>>()

        @JvmStatic
        fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
    }
}
