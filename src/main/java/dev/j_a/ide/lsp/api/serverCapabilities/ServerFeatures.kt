package dev.j_a.ide.lsp.api.serverCapabilities

import org.eclipse.lsp4j.ServerCapabilities

/**
 * A value of the server's capabilities; null where the server does not offer it.
 */
class ServerFeature<V>(internal val valueOf: (ServerCapabilities) -> V?)

/**
 * Each feature reads one value from the server capabilities, grouped by the part of the protocol
 * it belongs to.
 */
object ServerFeatures {
    /**
     * A server without `executeCommandProvider` gives null here, not an empty list.
     */
    object Workspace {
        /** The commands of `executeCommandProvider`. */
        @JvmField
        val executeCommandSupportedNames = ServerFeature<List<String>?> { it.executeCommandProvider?.commands }
    }
}
