/*
 * Base configuration that keeps listeners in a copy-on-write list so notifications can iterate
 * while listeners are added or removed.
 */
package dev.j_a.ide.lsp.api.descriptor

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

abstract class CustomClientConfiguration : ClientConfiguration {
    private val listeners = CopyOnWriteArrayList<ClientConfiguration.Listener>()

    final override fun addConfigurationListener(parentDisposable: Disposable, listener: ClientConfiguration.Listener) {
        listeners.add(listener)
        // Disposing the parent removes the listener, tying its registration to that disposable's
        // lifetime.
        Disposer.register(parentDisposable) { listeners.remove(listener) }
    }

    final override fun notifyConfigurationChanged(changedSettings: Any?) {
        listeners.forEach { it.afterConfigurationChanged(changedSettings) }
    }
}
