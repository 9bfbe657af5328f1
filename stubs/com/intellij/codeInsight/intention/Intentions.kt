// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.codeInsight.intention

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Both methods are abstract here; IntelliJ gives them default bodies, and its startInWriteAction
 * returns true.
 */
interface FileModifier {
    @Target(AnnotationTarget.CLASS)
    annotation class SafeTypeForPreview

    fun startInWriteAction(): Boolean
    fun getFileModifierForPreview(target: PsiFile): FileModifier?
}

interface IntentionAction : FileModifier {
    fun getText(): String
    fun getFamilyName(): String
    fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean
    fun invoke(project: Project, editor: Editor?, file: PsiFile?)
    fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo
}

interface PriorityAction {
    enum class Priority { TOP, HIGH, NORMAL, LOW, BOTTOM }

    fun getPriority(): Priority
}

interface HighPriorityAction : PriorityAction

interface CustomizableIntentionAction : IntentionAction {
    fun isShowSubmenu(): Boolean
    fun isSelectable(): Boolean
}
