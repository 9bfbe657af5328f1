package dev.j_a.ide.lsp.api.descriptor

import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequest
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequests
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Simple [ClientTimeoutConfiguration] implementation.
 *
 * This implementation returns a timeout value of `10.seconds` for most requests.
 *
 * Only the `Lifecycle.initialize` and `Lifecycle.shutdown` requests have a timeout of `2.minutes`.
 */
data object DefaultClientTimeoutConfiguration : ClientTimeoutConfiguration {
    /**
     * Any request other than initialize and shutdown falls to the else branch, so every other
     * request type gets 10 seconds.
     */
    override fun timeoutFor(request: ServerRequest<*>): Duration = when (request) {
        ServerRequests.Lifecycle.initialize -> 2.minutes
        ServerRequests.Lifecycle.shutdown -> 2.minutes
        else -> 10.seconds
    }
}
