/*
 * Each constant holds a lambda that switches on one capability in LSP4J's ClientCapabilities.
 * createCapabilities starts from empty workspace and text-document sections and keeps only the
 * constants the descriptor supports. It then applies their lambdas in declaration order, so
 * capabilities of switched-off features stay unset. SemanticTokens also reads the token types and
 * modifiers to advertise from the descriptor's customization.
 */
package dev.j_a.ide.lsp.api.clientCapabilities

import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.CodeActionCapabilities
import org.eclipse.lsp4j.CodeActionKind
import org.eclipse.lsp4j.CodeActionKindCapabilities
import org.eclipse.lsp4j.CodeActionLiteralSupportCapabilities
import org.eclipse.lsp4j.CodeLensWorkspaceCapabilities
import org.eclipse.lsp4j.DefinitionCapabilities
import org.eclipse.lsp4j.DiagnosticWorkspaceCapabilities
import org.eclipse.lsp4j.DidChangeConfigurationCapabilities
import org.eclipse.lsp4j.ExecuteCommandCapabilities
import org.eclipse.lsp4j.InlayHintWorkspaceCapabilities
import org.eclipse.lsp4j.InlineValueWorkspaceCapabilities
import org.eclipse.lsp4j.PublishDiagnosticsCapabilities
import org.eclipse.lsp4j.SemanticTokensCapabilities
import org.eclipse.lsp4j.SemanticTokensClientCapabilitiesRequests
import org.eclipse.lsp4j.SemanticTokensWorkspaceCapabilities
import org.eclipse.lsp4j.SynchronizationCapabilities
import org.eclipse.lsp4j.TextDocumentClientCapabilities
import org.eclipse.lsp4j.WorkspaceClientCapabilities
import org.eclipse.lsp4j.WorkspaceEditCapabilities

/**
 * The features of the client. A descriptor switches one off with [LanguageServerDescriptor.isSupported],
 * and it is then left out of the client capabilities.
 */
enum class ClientFeature(private val enable: ClientCapabilities.(LanguageServerDescriptor<*>) -> Unit) {
    WorkspaceFolders({ workspace.workspaceFolders = true }),
    WorkspaceConfiguration({ workspace.configuration = true }),
    /**
     * An empty capabilities object declares support without dynamic registration.
     */
    DidChangeConfiguration({ workspace.didChangeConfiguration = DidChangeConfigurationCapabilities() }),
    ExecuteCommand({ workspace.executeCommand = ExecuteCommandCapabilities() }),
    ApplyEdit({
        workspace.applyEdit = true
        // documentChanges lets the server send versioned per-document edits instead of only a
        // URI-to-edits map.
        workspace.workspaceEdit = WorkspaceEditCapabilities().apply { documentChanges = true }
    }),
    /**
     * The true here and in the refresh entries below is refreshSupport: the server may ask the
     * client to refresh that feature.
     */
    SemanticTokensRefresh({ workspace.semanticTokens = SemanticTokensWorkspaceCapabilities(true) }),
    CodeLensRefresh({ workspace.codeLens = CodeLensWorkspaceCapabilities(true) }),
    InlayHintRefresh({ workspace.inlayHint = InlayHintWorkspaceCapabilities(true) }),
    InlineValueRefresh({ workspace.inlineValue = InlineValueWorkspaceCapabilities(true) }),
    DiagnosticsRefresh({ workspace.diagnostics = DiagnosticWorkspaceCapabilities(true) }),
    TextDocumentSync({ textDocument.synchronization = SynchronizationCapabilities() }),
    /**
     * true declares support for related information on diagnostics.
     */
    PublishDiagnostics({ textDocument.publishDiagnostics = PublishDiagnosticsCapabilities(true) }),
    /**
     * No dynamic registration, but the server may reply with LocationLink results.
     */
    Definition({ textDocument.definition = DefinitionCapabilities(false, true) }),
    CodeAction({
        val kinds = CodeActionKindCapabilities(
            listOf(
                CodeActionKind.QuickFix, CodeActionKind.Refactor, CodeActionKind.RefactorExtract, CodeActionKind.RefactorInline,
                CodeActionKind.RefactorRewrite, CodeActionKind.Source, CodeActionKind.SourceOrganizeImports, CodeActionKind.SourceFixAll
            )
        )
        // The second argument is dynamicRegistration; code actions come as literals of the kinds
        // listed above.
        textDocument.codeAction = CodeActionCapabilities(CodeActionLiteralSupportCapabilities(kinds), false).apply {
            // The server may mark actions as preferred or disabled, and the adapter reads both
            // flags.
            isPreferredSupport = true
            disabledSupport = true
        }
    }),
    SemanticTokens({ descriptor ->
        val support = descriptor.clientCustomization.semanticTokenSupport
        // Only full-document requests and the `relative` token format are declared.
        textDocument.semanticTokens = SemanticTokensCapabilities(
            SemanticTokensClientCapabilitiesRequests(true),
            support.supportedTokenTypes.map { it.name },
            support.supportedTokenModifiers.map { it.name },
            listOf("relative")
        )
    });

    companion object {
        /**
         * The capabilities of the features that [descriptor] supports.
         */
        @JvmStatic
        fun createCapabilities(descriptor: LanguageServerDescriptor<*>): ClientCapabilities {
            // The third argument, experimental capabilities, is left null; window and general
            // capabilities stay unset.
            val capabilities = ClientCapabilities(WorkspaceClientCapabilities(), TextDocumentClientCapabilities(), null)
            entries.filter(descriptor::isSupported).forEach { it.enable(capabilities, descriptor) }
            return capabilities
        }
    }
}
