/*
 * Declares an application-level service that resolves definitions through a language server. It
 * covers three levels of result: raw server locations, document ranges tagged with their
 * configuration, and IDE elements. Callers obtain it through getInstance and call its suspend
 * methods from a coroutine.
 */
package dev.j_a.ide.lsp.api.features.definition

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri

import kotlin.jvm.JvmStatic

import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.jsonrpc.messages.Either

interface LanguageServerDefinitionService {
    /**
     * Each returned range carries the configuration id, so targets reported by different servers
     * stay distinguishable. The result may be null as well as empty, so callers must handle both.
     */
    suspend fun loadDefinitionRanges(
        configuration: LanguageServerConfiguration<*>,
        documentUri: DocumentUri,
        sourcePosition: Position,
        sourceElementRange: Range,
        excludeSelfReferences: Boolean
    ): List<DocumentUriRange>?

    suspend fun loadServerDefinitions(
        configuration: LanguageServerConfiguration<*>,
        documentUri: DocumentUri,
        position: Position
    ): Either<List<Location>, List<LocationLink>>?

    suspend fun findTargetElements(
        project: Project,
        sourceDocument: Document,
        offset: Int,
        sourceFile: PsiFile,
        sourceElement: PsiElement?,
        onlyManaged: Boolean = false
    ): List<PsiElement>?

    companion object {
        // Looks up the single application-wide implementation registered with the platform, and
        // Java callers can reach it as a static method.
        @JvmStatic
        fun getInstance(): LanguageServerDefinitionService = ApplicationManager.getApplication().service()
    }
}
