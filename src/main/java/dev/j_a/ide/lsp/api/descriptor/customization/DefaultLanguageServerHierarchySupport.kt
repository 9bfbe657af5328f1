/*
 * Shared base for call and type hierarchy views backed by a language server. It limits them to
 * TextMate and plain-text files and renders each node from the server's item. updateAppearance
 * combines the overridable icon and comment hooks with the item's name.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

abstract class DefaultLanguageServerHierarchySupport(protected val clientSupport: ClientCustomization) : dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport {
    override fun isSupported(file: com.intellij.psi.PsiFile) = dev.j_a.ide.lsp.api.psi.LanguageServerPSI.isTextMateFile(file) || dev.j_a.ide.lsp.api.psi.LanguageServerPSI.isPlainTextFile(file)
    override fun isApplicableElement(element: com.intellij.psi.PsiElement) = true
    /**
     * Target lookup is delegated to the interface's default helper, passing this client's
     * customization.
     */
    override fun findTargetElement(dataContext: com.intellij.openapi.actionSystem.DataContext) = dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport.findTargetElementDefault(dataContext, clientSupport)

    /**
     * Falls back to an empty-node icon, so by default every node has an icon, even for kinds with
     * no icon mapped.
     */
    open fun icon(item: dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem, psiElement: com.intellij.psi.PsiElement?): javax.swing.Icon? = clientSupport.symbolKindSupport.icon(item.kind) ?: com.intellij.icons.AllIcons.Nodes.EmptyNode
    open fun name(item: dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem, psiElement: com.intellij.psi.PsiElement?): String? = item.name
    open fun comment(item: dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem, psiElement: com.intellij.psi.PsiElement?): String? = item.detail

    override fun updateAppearance(item: dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem, appearance: com.intellij.openapi.roots.ui.util.CompositeAppearance, psiElement: com.intellij.psi.PsiElement?) {
        appearance.icon = icon(item, psiElement)
        appearance.beginning.addText(item.name)
        // The suffix comment comes from item.detail by default and is added only when it is
        // non-null.
        comment(item, psiElement)?.let { appearance.suffix.addComment(it) }
    }
}
