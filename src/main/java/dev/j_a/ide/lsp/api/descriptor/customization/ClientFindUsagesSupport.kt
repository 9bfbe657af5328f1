/*
 * Find-usages defaults for a language client: no search from a reference's definition, no custom
 * usage type, and element descriptions only for the usage-view type location.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.ElementDescriptionLocation
import com.intellij.psi.PsiFile
import com.intellij.usageView.UsageViewTypeLocation
import com.intellij.usages.impl.rules.UsageType

import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement

open class ClientFindUsagesSupport(
    protected val clientCustomization: ClientCustomization
) {
    open fun isSearchFromReferenceDefinition(editor: Editor, file: PsiFile, virtualFile: VirtualFile): Boolean = false

    open fun findUsageType(file: PsiFile, textRange: TextRange): UsageType? = null

    open fun getElementDescription(
        element: LanguageServerUsageTargetElement,
        location: ElementDescriptionLocation
    ): String? =
        if (location is UsageViewTypeLocation)
            /**
             * The type name comes from the language syntax support, whose default returns null.
             */
            clientCustomization.languageSyntaxSupport.elementTypeDisplayName(element)
        else null
}
