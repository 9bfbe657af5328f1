/*
 * Answers go-to-definition for IDE files by asking every running server that supports the file.
 * findTargetElements turns the caret offset into an LSP position and an identifier range. It asks
 * each configuration through loadDefinitionRanges, which sends the request via
 * loadServerDefinitions and maps the reply to client URIs and ranges. findElement then resolves
 * each target range to a PSI element, and the results of all servers are joined in the order of
 * the running configurations.
 */
package dev.j_a.ide.lsp.api.features.definition

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.descriptor.uriFromClientPsiFile
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import dev.j_a.ide.lsp.api.positionEncoding.PositionEncoding
import dev.j_a.ide.lsp.api.psi.LanguageServerPSI
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.lifecycle.LifecycleService
import org.eclipse.lsp4j.DefinitionParams
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * Definitions through `textDocument/definition` of the running servers.
 */
class LanguageServerDefinitionServiceImpl : LanguageServerDefinitionService {
    /**
     * The request goes out with the document's server URI and the position unchanged. The result
     * is whichever of the two LSP reply shapes the server chose, or null.
     */
    override suspend fun loadServerDefinitions(
        configuration: LanguageServerConfiguration<*>,
        documentUri: DocumentUri,
        position: Position
    ): Either<List<Location>, List<LocationLink>>? = configuration.sendRequestAsync { server ->
        server.textDocumentService.definition(DefinitionParams(TextDocumentIdentifier(documentUri.getServerUri()), position))
    }

    override suspend fun loadDefinitionRanges(
        configuration: LanguageServerConfiguration<*>,
        documentUri: DocumentUri,
        sourcePosition: Position,
        sourceElementRange: Range,
        excludeSelfReferences: Boolean
    ): List<DocumentUriRange>? {
        val definitions = loadServerDefinitions(configuration, documentUri, sourcePosition) ?: return null
        // Plain locations give their whole range and links give targetSelectionRange rather than
        // targetRange, so both shapes end as a server URI with the range to select.
        val targets = definitions.map(
            { locations -> locations.map { it.uri to it.range } },
            { links -> links.map { it.targetUri to it.targetSelectionRange } }
        )
        // Self-references are dropped only when both URI and range match exactly. With a source
        // range of 3:4-3:9, a target in the same document at 3:4-3:9 is removed and one at
        // 3:4-3:10 stays; DocumentUri equality also compares the configuration.
        return targets
            .map { (uri, range) -> DocumentUriRange(configuration.id, configuration.uriFromServer(uri), range) }
            .filterNot { excludeSelfReferences && it.documentUri == documentUri && it.range == sourceElementRange }
    }

    override suspend fun findTargetElements(
        project: Project,
        sourceDocument: Document,
        offset: Int,
        sourceFile: PsiFile,
        sourceElement: PsiElement?,
        onlyManaged: Boolean
    ): List<PsiElement>? {
        // Null when the file has no virtual file or no running server supports it. An empty list
        // means servers were asked and gave nothing usable.
        val virtualFile = sourceFile.virtualFile ?: return null
        val configurations = LifecycleService.getInstance(project).runningConfigurations.filter { it.descriptor.isSupported(virtualFile) }
        if (configurations.isEmpty()) return null

        val position = PositionEncoding.offsetToPosition(sourceDocument, offset)
        // Only the first matching configuration's syntax support finds the identifier range. If it
        // finds none, the empty range at the offset is used, which then matches only an empty
        // target range in the self-reference check.
        val identifier = configurations.first().descriptor.clientCustomization.languageSyntaxSupport
            .findIdentifierRange(sourceDocument, offset, sourceFile) ?: TextRange(offset, offset)
        val sourceRange = Range(
            PositionEncoding.offsetToPosition(sourceDocument, identifier.startOffset),
            PositionEncoding.offsetToPosition(sourceDocument, identifier.endOffset)
        )
        return configurations.flatMap { configuration ->
            val uri = configuration.uriFromClientPsiFile(sourceFile) ?: return@flatMap emptyList()
            loadDefinitionRanges(configuration, uri, position, sourceRange, true).orEmpty().mapNotNull { target ->
                findElement(project, configuration, target, onlyManaged)
            }
        }
    }

    /**
     * The element at the target's range: an element standing for that range in a file without PSI tree,
     * else the PSI element at its start (unless [onlyManaged]).
     */
    private suspend fun findElement(project: Project, configuration: LanguageServerConfiguration<*>, target: DocumentUriRange, onlyManaged: Boolean): PsiElement? {
        val file = configuration.findFileAsync(target.documentUri) ?: return null
        val psiFile = PsiManager.getInstance(project).findFile(file) ?: return null
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return null
        // positionToOffset clamps, so a range past a line's end or the document's end still yields
        // an offset inside the document.
        val start = PositionEncoding.positionToOffset(document, target.range.start)
        return when {
            LanguageServerPSI.isSingleElementFile(psiFile) ->
                LanguageServerUsageTargetElement(psiFile, TextRange(start, PositionEncoding.positionToOffset(document, target.range.end)))
            onlyManaged -> null
            else -> psiFile.findElementAt(start)
        }
    }
}
