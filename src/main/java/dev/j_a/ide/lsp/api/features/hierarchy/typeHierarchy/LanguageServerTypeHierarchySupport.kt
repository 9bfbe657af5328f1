/*
 * Declares what a language supplies for type hierarchies: the same file and element checks, target
 * lookup and item rendering as for calls, plus whether an element is an interface and its
 * qualified name, which may be null.
 */
package dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.roots.ui.util.CompositeAppearance
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem

interface LanguageServerTypeHierarchySupport {
    fun isSupported(file: PsiFile): Boolean
    fun isApplicableElement(element: PsiElement): Boolean
    fun findTargetElement(dataContext: DataContext): PsiElement?
    fun updateAppearance(item: LanguageServerHierarchyItem, appearance: CompositeAppearance, psiElement: PsiElement?)
    fun isInterface(psiElement: PsiElement): Boolean
    fun getQualifiedName(psiElement: PsiElement): String?
}
