/*
 * Sealed contract for answering server configuration requests and broadcasting configuration
 * changes to listeners whose registration lasts as long as a parent disposable.
 */
package dev.j_a.ide.lsp.api.descriptor

import com.intellij.openapi.Disposable
import org.eclipse.lsp4j.ConfigurationItem

sealed interface ClientConfiguration {
    fun getConfigurationValue(configurationItem: ConfigurationItem): Any?

    fun addConfigurationListener(parentDisposable: Disposable, listener: Listener)
    fun notifyConfigurationChanged(changedSettings: Any?)

    interface Listener {
        fun afterConfigurationChanged(changedSettings: Any?)
    }
}
