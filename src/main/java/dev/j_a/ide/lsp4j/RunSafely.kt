package dev.j_a.ide.lsp4j

import dev.j_a.ide.lsp.api.lspCoreLogger

object RunSafely {
    /**
     * Runs [block] and logs what it throws, so that the steps after it still run.
     */
    @JvmStatic
    fun runSafely(block: () -> Unit) {
        // Only `Exception` is caught, so an `Error` still reaches the caller.
        try {
            block()
        } catch (e: Exception) {
            lspCoreLogger.debug("Ignored error", e)
        }
    }
}
