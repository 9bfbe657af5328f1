package dev.j_a.ide.lsp.api.features.codeAction

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresWriteLock

/**
 * Adapter for code actions provided by a language server.
 */
@FileModifier.SafeTypeForPreview
interface LanguageServerActionAdapter {
    /**
     * Displayed title in some ui of the action
     */
    val title: String

    /**
     * True raises the intention to high priority; false or no adapter leaves it at normal.
     */
    val isPreferred: Boolean

    /**
     * The static intention is offered only when this is true and the title is non-empty.
     */
    val isEnabled: Boolean

    val actionKind: String?

    fun execute(project: Project, file: PsiFile?)

    /**
     * Callers must hold the write lock.
     */
    @RequiresWriteLock
    fun applyInsideWriteAction(project: Project)

    /**
     * A null preview is shown as an empty preview.
     */
    fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo?
}
