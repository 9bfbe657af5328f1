/*
 * Wraps the server's future-based services for coroutine callers. Each call goes through request,
 * which looks up the descriptor's time-out for that ServerRequest. It then suspends on the
 * server's future within that limit and returns its result, typed by the request constant.
 */
package dev.j_a.ide.lsp.kotlin.services

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequest
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequests
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withTimeout
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.DefinitionParams
import org.eclipse.lsp4j.ExecuteCommandParams
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.services.LanguageServer

/**
 * The requests of a [LanguageServer] as suspend functions: each one awaits the server's reply, bounded by
 * the descriptor's time-out for it, and throws the server's error as a
 * [org.eclipse.lsp4j.jsonrpc.ResponseErrorException].
 */
class SuspendingLanguageServer(private val configuration: LanguageServerConfiguration<*>, private val server: LanguageServer) {
    /**
     * The nested services are inner classes, so they share this object's server and configuration.
     */
    val workspaceService = WorkspaceService()
    val textDocumentService = TextDocumentService()

    inner class WorkspaceService {
        suspend fun executeCommand(params: ExecuteCommandParams): Any? =
            request(ServerRequests.Workspace.executeCommand) { server.workspaceService.executeCommand(params) }
    }

    inner class TextDocumentService {
        suspend fun definition(params: DefinitionParams) =
            request(ServerRequests.TextDocument.definition) { server.textDocumentService.definition(params) }

        suspend fun codeAction(params: CodeActionParams) =
            request(ServerRequests.TextDocument.codeAction) { server.textDocumentService.codeAction(params) }
    }

    internal suspend fun initialize(params: InitializeParams) = request(ServerRequests.Lifecycle.initialize) { server.initialize(params) }

    internal suspend fun shutdown() = request(ServerRequests.Lifecycle.shutdown) { server.shutdown() }

    /**
     * send is called inside the time-out block, so the time spent sending the request also counts
     * against the limit.
     */
    private suspend fun <R> request(request: ServerRequest<R>, send: () -> CompletableFuture<out R>): R {
        val timeout = configuration.descriptor.requestTimeouts.timeoutFor(request)
        try {
            return withTimeout(timeout) { send().await() }
        } catch (e: TimeoutCancellationException) {
            throw TimeoutException("${request.method} timed out after $timeout")
        }
    }
}
