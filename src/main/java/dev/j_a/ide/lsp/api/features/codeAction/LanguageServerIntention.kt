/*
 * Presents a language server code action, reached through an adapter that subclasses supply, as an
 * IDE intention. The adapter's title becomes the text, its action kind picks a localized family
 * name, and its preferred flag sets the priority. A null adapter falls back to unknown messages,
 * normal priority and an empty preview. Preview is handed wholly to the adapter, and the intention
 * runs outside a write action.
 */
package dev.j_a.ide.lsp.api.features.codeAction

import com.intellij.codeInsight.intention.CustomizableIntentionAction
import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.text.escLBr

import dev.j_a.ide.lsp.api.LanguageServerMessageBundle

import org.eclipse.lsp4j.CodeActionKind

/**
 * Base intention action for code actions of a language server.
 */
abstract class LanguageServerIntention :
    IntentionAction,
    HighPriorityAction,
    CustomizableIntentionAction,
    DumbAware {
    /**
     * Adapter for LSP source.
     */
    protected abstract val adapter: LanguageServerActionAdapter?

    override fun isSelectable(): Boolean {
        return true
    }

    /**
     * Kinds are matched by exact string equality with the lsp4j constants. A more specific
     * sub-kind of one of them, or a null adapter, falls through to the unknown family.
     */
    override fun getFamilyName(): String {
        return when (adapter?.actionKind) {
            CodeActionKind.QuickFix -> LanguageServerMessageBundle.i18n("annotator.family.codeActionKind.QuickFix")
            CodeActionKind.Refactor -> LanguageServerMessageBundle.i18n("annotator.family.codeActionKind.Refactor")
            CodeActionKind.RefactorExtract ->
                LanguageServerMessageBundle.i18n("annotator.family.codeActionKind.RefactorExtract")
            CodeActionKind.RefactorInline ->
                LanguageServerMessageBundle.i18n("annotator.family.codeActionKind.RefactorInline")
            CodeActionKind.RefactorRewrite ->
                LanguageServerMessageBundle.i18n("annotator.family.codeActionKind.RefactorRewrite")
            CodeActionKind.Source -> LanguageServerMessageBundle.i18n("annotator.family.codeActionKind.Source")
            CodeActionKind.SourceFixAll ->
                LanguageServerMessageBundle.i18n("annotator.family.codeActionKind.SourceFixAll")
            CodeActionKind.SourceOrganizeImports ->
                LanguageServerMessageBundle.i18n("annotator.family.codeActionKind.SourceOrganizeImports")
            else -> LanguageServerMessageBundle.i18n("annotator.family.codeActionKind.unknown")
        }
    }

    /**
     * The title passes through escLBr before display. A null adapter yields the localized
     * unknown-title message.
     */
    override fun getText(): String = adapter?.title?.escLBr() ?: LanguageServerMessageBundle.i18n("codeAction.intention.unknownTitle")

    override fun isShowSubmenu(): Boolean = false

    /**
     * Only an adapter whose isPreferred is true gets HIGH; false or a null adapter gives NORMAL.
     */
    override fun getPriority() = if (adapter?.isPreferred == true) PriorityAction.Priority.HIGH else PriorityAction.Priority.NORMAL

    /**
     * Returning false means the platform does not wrap invoke in a write action, so any write must
     * be acquired by the adapter itself.
     */
    override fun startInWriteAction(): Boolean = false

    /**
     * No preview generation; we delegate that to the implementers of [generatePreview]
     */
    final override fun getFileModifierForPreview(target: PsiFile): FileModifier? = null

    /**
     * Full delegation to [adapter].
     * Please use that method instead of overriding this final method
     */
    final override fun generatePreview(
        project: Project,
        editor: Editor,
        file: PsiFile,
    ): IntentionPreviewInfo = adapter?.generatePreview(project, editor, file) ?: IntentionPreviewInfo.EMPTY
}
