/*
 * Declares the client callbacks as suspend functions so that an implementation can do its work in
 * coroutines. LanguageClientAdapter turns them into LSP4J's future-based calls.
 */
package dev.j_a.ide.lsp.kotlin.services

import dev.j_a.ide.lsp.api.IdeLanguageClient
import org.eclipse.lsp4j.ApplyWorkspaceEditParams
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse
import org.eclipse.lsp4j.ConfigurationParams
import org.eclipse.lsp4j.LogTraceParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.WorkspaceFolder

/**
 * The callbacks of LSP4J's [org.eclipse.lsp4j.services.LanguageClient] as suspend functions.
 */
interface SuspendingLanguageClient : IdeLanguageClient {
    suspend fun logMessage(message: MessageParams)
    suspend fun logTrace(params: LogTraceParams)
    suspend fun showMessage(message: MessageParams)
    /**
     * A null result means no action was chosen.
     */
    suspend fun showMessageRequest(params: ShowMessageRequestParams): MessageActionItem?
    suspend fun telemetryEvent(value: Any?)
    suspend fun publishDiagnostics(diagnostics: PublishDiagnosticsParams)
    suspend fun applyEdit(params: ApplyWorkspaceEditParams): ApplyWorkspaceEditResponse
    /**
     * The reply holds one value per requested item, in the items' order.
     */
    suspend fun configuration(params: ConfigurationParams): List<Any?>
    suspend fun workspaceFolders(): List<WorkspaceFolder>
    suspend fun refreshSemanticTokens()
    suspend fun refreshCodeLenses()
    suspend fun refreshInlayHints()
    suspend fun refreshInlineValues()
    suspend fun refreshDiagnostics()
}
