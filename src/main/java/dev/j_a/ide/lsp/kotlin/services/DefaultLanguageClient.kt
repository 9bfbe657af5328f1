/*
 * Handles what a server sends to the client for one configuration. Log and trace messages go to
 * the log topic, and diagnostics and refresh requests become editor refresh events. Workspace
 * edits are applied in a write command and then followed by a refresh. Configuration and workspace
 * folder queries are answered from the configuration and its descriptor.
 */
package dev.j_a.ide.lsp.kotlin.services

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener.EditorRefreshReason
import dev.j_a.ide.lsp.api.descriptor.LanguageServerLogMessageListener
import dev.j_a.ide.lsp.api.features.codeAction.WorkspaceEdits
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
 * The library's client: log and trace messages go to [LanguageServerLogMessageListener.TOPIC], refresh requests,
 * diagnostics and edits to [LanguageServerRefreshListener.TOPIC], settings come from the descriptor's client configuration.
 */
class DefaultLanguageClient(private val configuration: LanguageServerConfiguration<*>) : SuspendingLanguageClient {
    private val project = configuration.project

    /**
     * A getter, so each use asks the project's message bus for the publisher again.
     */
    private val logPublisher get() = project.messageBus.syncPublisher(LanguageServerLogMessageListener.TOPIC)

    /**
     * A server URI, when given, is mapped to the client's URI before it is published; without one,
     * no document is named.
     */
    private fun refresh(reason: EditorRefreshReason, serverUri: String? = null) =
        LanguageServerRefreshListener.publishRefresh(project, configuration, reason, serverUri?.let(configuration::uriFromServer))

    override suspend fun logMessage(message: MessageParams) = logPublisher.logMessage(message)

    override suspend fun logTrace(params: LogTraceParams) = logPublisher.logTraceMessage(params)

    override suspend fun showMessage(message: MessageParams) = configuration.logger.info("${configuration.descriptor}: ${message.message}")

    /**
     * Null is the LSP reply for no action chosen, so every such request is answered as if
     * dismissed.
     */
    override suspend fun showMessageRequest(params: ShowMessageRequestParams): MessageActionItem? = null

    override suspend fun telemetryEvent(value: Any?) = Unit

    override suspend fun publishDiagnostics(diagnostics: PublishDiagnosticsParams) =
        refresh(EditorRefreshReason.TextDocumentPushDiagnostics, diagnostics.uri)

    /**
     * The edit is applied first and the refresh is published afterwards, whether or not all files
     * were found. The reply reports false if any file or document was missing.
     */
    override suspend fun applyEdit(params: ApplyWorkspaceEditParams): ApplyWorkspaceEditResponse {
        val applied = WorkspaceEdits.applyInWriteCommand(configuration, params.edit)
        refresh(EditorRefreshReason.WorkspaceEdit)
        return ApplyWorkspaceEditResponse(applied)
    }

    /**
     * Each item maps to one value in the same order, as the LSP reply requires.
     */
    override suspend fun configuration(params: ConfigurationParams): List<Any?> =
        params.items.map(configuration.descriptor.clientConfiguration::getConfigurationValue)

    /**
     * Folders are sent with the server's form of their URI and the folder's own name.
     */
    override suspend fun workspaceFolders(): List<WorkspaceFolder> =
        configuration.workspaceFolders.map { WorkspaceFolder(configuration.uriFromClient(it).getServerUri(), it.name) }

    override suspend fun refreshSemanticTokens() = refresh(EditorRefreshReason.SemanticTokens)
    override suspend fun refreshCodeLenses() = refresh(EditorRefreshReason.CodeLenses)
    override suspend fun refreshInlayHints() = refresh(EditorRefreshReason.InlayHints)
    override suspend fun refreshInlineValues() = refresh(EditorRefreshReason.InlayValues)
    override suspend fun refreshDiagnostics() = refresh(EditorRefreshReason.WorkspaceDiagnostics)
}
