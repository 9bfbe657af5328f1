/*
 * Type-hierarchy support on the shared hierarchy base that marks no element as an interface and
 * reports no qualified name.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

open class DefaultTypeHierarchySupport(clientSupport: ClientCustomization) : DefaultLanguageServerHierarchySupport(clientSupport), dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy.LanguageServerTypeHierarchySupport {
    override fun isInterface(psiElement: com.intellij.psi.PsiElement) = false
    override fun getQualifiedName(psiElement: com.intellij.psi.PsiElement): String? = null
}
