/*
 * Application service that builds in-text navigation links for server locations, turning the
 * server URI into the client's and the range start into a document offset.
 */
package dev.j_a.ide.lsp.api.navigation

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.Location

@Service(Service.Level.APP)
class LanguageServerNavigationService {
    /**
     * A link that opens the start of [location] in an editor: the IDE's `#navigation/path:offset`.
     */
    fun createLink(location: Location, configuration: LanguageServerConfiguration<*>): String {
        val uri = configuration.uriFromServer(location.uri)
        val document = configuration.findFile(uri)?.let { FileDocumentManager.getInstance().getDocument(it) }
        // When the file or its document cannot be found, the offset falls back to 0, so the link
        // still names the file's client path and points at its start.
        val offset = document?.let { PositionEncoding.positionToOffset(it, location.range.start) } ?: 0
        return "#navigation/${uri.clientPath}:$offset"
    }

    companion object {
        @JvmStatic
        val instance: LanguageServerNavigationService
            get() = ApplicationManager.getApplication().service()
    }
}
