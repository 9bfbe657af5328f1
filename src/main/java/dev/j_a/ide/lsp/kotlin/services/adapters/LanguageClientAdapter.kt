/*
 * Bridges LSP4J's client interface to a SuspendingLanguageClient. Notifications from the server
 * are launched in the scope without waiting, so the LSP4J thread returns at once. Requests are
 * started with future in the same scope and hand LSP4J a CompletableFuture that completes with the
 * suspend function's result or exception. All work runs on the given dispatcher.
 */
package dev.j_a.ide.lsp.kotlin.services.adapters

import dev.j_a.ide.lsp.api.IdeLanguageClient
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageClient
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.future
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.ApplyWorkspaceEditParams
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse
import org.eclipse.lsp4j.ConfigurationParams
import org.eclipse.lsp4j.LogTraceParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.services.LanguageClient

/**
 * The LSP4J [LanguageClient] of a [SuspendingLanguageClient]: each call of the server runs in [scope] on [dispatcher].
 */
class LanguageClientAdapter<T : IdeLanguageClient>(ideClient: T, private val scope: CoroutineScope, private val dispatcher: CoroutineDispatcher) :
    LanguageClient {
    /**
     * The client must implement SuspendingLanguageClient; any other IdeLanguageClient makes the
     * constructor throw ClassCastException.
     */
    private val client = ideClient as SuspendingLanguageClient

    /**
     * Fire and forget: the server gets no reply, and the order in which launched notifications
     * finish depends on the dispatcher.
     */
    private fun notify(block: suspend SuspendingLanguageClient.() -> Unit) {
        scope.launch(dispatcher) { client.block() }
    }

    /**
     * Cancelling the scope also cancels the futures of requests still running.
     */
    private fun <R> request(block: suspend SuspendingLanguageClient.() -> R): CompletableFuture<R> = scope.future(dispatcher) { client.block() }

    override fun logMessage(message: MessageParams) = notify { logMessage(message) }
    override fun logTrace(params: LogTraceParams) = notify { logTrace(params) }
    override fun showMessage(messageParams: MessageParams) = notify { showMessage(messageParams) }
    override fun telemetryEvent(`object`: Any?) = notify { telemetryEvent(`object`) }
    override fun publishDiagnostics(diagnostics: PublishDiagnosticsParams) = notify { publishDiagnostics(diagnostics) }

    override fun showMessageRequest(requestParams: ShowMessageRequestParams): CompletableFuture<MessageActionItem?> =
        request { showMessageRequest(requestParams) }

    override fun applyEdit(params: ApplyWorkspaceEditParams): CompletableFuture<ApplyWorkspaceEditResponse> = request { applyEdit(params) }
    override fun configuration(configurationParams: ConfigurationParams): CompletableFuture<List<Any?>> = request { configuration(configurationParams) }
    override fun workspaceFolders(): CompletableFuture<List<WorkspaceFolder>> = request { workspaceFolders() }
    /**
     * The refresh requests have no result, so each returns null to complete LSP4J's Void future.
     */
    override fun refreshSemanticTokens(): CompletableFuture<Void?> = request { refreshSemanticTokens(); null }
    override fun refreshCodeLenses(): CompletableFuture<Void?> = request { refreshCodeLenses(); null }
    override fun refreshInlayHints(): CompletableFuture<Void?> = request { refreshInlayHints(); null }
    override fun refreshInlineValues(): CompletableFuture<Void?> = request { refreshInlineValues(); null }
    override fun refreshDiagnostics(): CompletableFuture<Void?> = request { refreshDiagnostics(); null }
}
