/*
 * Broadcasts on the project message bus that a language server wants editor state refreshed,
 * passing the configuration, a reason and an optional document URI. publishRefresh does nothing
 * for a disposed project. Otherwise it calls refreshRequested and then afterRefreshRequested on
 * the synchronous publisher. All subscribers therefore receive the first phase before any of them
 * receives the second.
 */
package dev.j_a.ide.lsp.api.client

import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

import dev.j_a.ide.lsp.UniquePluginId
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

interface LanguageServerRefreshListener {

    enum class EditorRefreshReason {
        SemanticTokens,
        CodeLenses,
        InlayHints,
        InlayValues,
        WorkspaceDiagnostics,
        TextDocumentPushDiagnostics,
        WorkspaceEdit,
        CodeActionExecuted,
    }

    /**
     * Both callbacks have empty default bodies, so a listener overrides only the phase it needs.
     */
    fun refreshRequested(configuration: LanguageServerConfiguration<*>, reason: EditorRefreshReason, uri: DocumentUri?) {}

    fun afterRefreshRequested(configuration: LanguageServerConfiguration<*>, reason: EditorRefreshReason, uri: DocumentUri?) {}

    companion object {
        /**
         * Project-level topic: subscribers connect through a project's message bus, not the
         * application's.
         */
        @Topic.ProjectLevel
        @JvmField
        val TOPIC: Topic<LanguageServerRefreshListener> = Topic.create(
            UniquePluginId.create("dev.lsp.client.LanguageServerRefreshListener"),
            LanguageServerRefreshListener::class.java
        )

        @JvmStatic
        fun publishRefresh(project: Project, configuration: LanguageServerConfiguration<*>, reason: EditorRefreshReason, documentUri: DocumentUri?) {
            if (project.isDisposed) return
            project.messageBus.syncPublisher(TOPIC).apply {
                refreshRequested(configuration, reason, documentUri)
                afterRefreshRequested(configuration, reason, documentUri)
            }
        }
    }
}
