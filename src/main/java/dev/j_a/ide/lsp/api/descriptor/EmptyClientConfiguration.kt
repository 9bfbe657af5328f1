/*
 * No-op configuration in which every item resolves to null, listeners are never stored and change
 * notifications do nothing.
 */
package dev.j_a.ide.lsp.api.descriptor

import com.intellij.openapi.Disposable
import org.eclipse.lsp4j.ConfigurationItem

object EmptyClientConfiguration : ClientConfiguration {
    override fun getConfigurationValue(configurationItem: ConfigurationItem): Any? = null
    override fun addConfigurationListener(parentDisposable: Disposable, listener: ClientConfiguration.Listener) = Unit
    override fun notifyConfigurationChanged(changedSettings: Any?) = Unit
}
