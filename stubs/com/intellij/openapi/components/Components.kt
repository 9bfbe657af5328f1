// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.PluginDescriptors
import com.intellij.openapi.util.Disposer

@Target(AnnotationTarget.CLASS)
annotation class Service(vararg val value: Level) {
    enum class Level { APP, PROJECT }
}

interface ComponentManager {
    fun <T : Any> getService(serviceClass: Class<T>): T
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)

/** Services: light ones by their own class, the others as named by applicationService/projectService in plugin.xml. */
abstract class ComponentManagerImpl(private val serviceTag: String) : ComponentManager, Disposable {
    private val services = HashMap<Class<*>, Any>()

    // Any class is made on first request, even one never declared. IntelliJ gives null for such a
    // class.
    override fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(synchronized(services) {
        services.getOrPut(serviceClass) {
            val implementation = PluginDescriptors.named("com.intellij.$serviceTag")
                .firstOrNull { it["serviceInterface"] == serviceClass.name }?.get("serviceImplementation") ?: serviceClass.name
            PluginDescriptors.instantiate(implementation, this).also { if (it is Disposable) Disposer.register(this, it) }
        }
    })

    override fun dispose() = Unit
}
