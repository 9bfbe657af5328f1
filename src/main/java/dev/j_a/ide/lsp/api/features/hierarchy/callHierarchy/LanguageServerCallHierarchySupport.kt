/*
 * Declares what a language supplies for call hierarchies: which files and elements qualify, how
 * the target is found from a data context, and how an item is rendered. The companion gives a
 * caret-based default for the target lookup.
 */
package dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.roots.ui.util.CompositeAppearance
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.descriptor.customization.ClientCustomization
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem

interface LanguageServerCallHierarchySupport {
    fun isSupported(file: PsiFile): Boolean
    fun isApplicableElement(element: PsiElement): Boolean
    fun findTargetElement(dataContext: DataContext): PsiElement?
    fun updateAppearance(item: LanguageServerHierarchyItem, appearance: CompositeAppearance, psiElement: PsiElement?)

    companion object {
        /**
         * The element at the caret of the data context's editor, in its file.
         */
        @JvmStatic
        fun findTargetElementDefault(dataContext: DataContext, customization: ClientCustomization): PsiElement? {
            // Null unless the data context carries both an editor and a PSI file. Which element
            // the caret offset maps to is up to the language syntax support.
            val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return null
            val file = CommonDataKeys.PSI_FILE.getData(dataContext) ?: return null
            return customization.languageSyntaxSupport.findElementAt(file, editor.caretModel.offset)
        }
    }
}
