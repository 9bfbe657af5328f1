package dev.j_a.ide.lsp.api.descriptor

import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequest
import kotlin.time.Duration

/**
 * How long the client waits for the reply to a request.
 */
interface ClientTimeoutConfiguration {
    fun timeoutFor(request: ServerRequest<*>): Duration
}
