/*
 * Names the requests the client sends, each with its LSP method name and, through R, the type of
 * its reply. A generic sender can therefore infer the result type from the constant it is given.
 */
package dev.j_a.ide.lsp.api.serverCapabilities

import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.InitializeResult
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * A request that the client sends to the server, with the type [R] of its result.
 */
class ServerRequest<R>(val method: String, val showProgress: Boolean = false) {
    /**
     * The method name, so a request prints as its LSP method.
     */
    override fun toString(): String = method
}

object ServerRequests {
    object Lifecycle {
        @JvmField
        val initialize = ServerRequest<InitializeResult>("initialize")

        @JvmField
        val shutdown = ServerRequest<Any?>("shutdown")
    }

    object Workspace {
        /**
         * This is the only request that sets showProgress.
         */
        @JvmField
        val executeCommand = ServerRequest<Any?>("workspace/executeCommand", showProgress = true)
    }

    object TextDocument {
        @JvmField
        val definition = ServerRequest<Either<List<Location>, List<LocationLink>>?>("textDocument/definition")

        @JvmField
        val codeAction = ServerRequest<List<Either<Command, CodeAction>>?>("textDocument/codeAction")
    }
}
