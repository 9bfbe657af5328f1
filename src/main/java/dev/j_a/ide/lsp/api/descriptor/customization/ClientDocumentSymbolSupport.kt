/*
 * Decides how document symbols are shown: their icon, whether up/down navigation stops at them,
 * and their display text. Icon lookup goes through the symbolKindSupport of the shared
 * ClientCustomization.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.icons.AllIcons
import com.intellij.psi.PsiElement

import javax.swing.Icon

import kotlin.jvm.JvmField

import org.eclipse.lsp4j.DocumentSymbol
import org.eclipse.lsp4j.SymbolKind

open class ClientDocumentSymbolSupport(
    protected val clientSupport: ClientCustomization
) {
    /**
     * When the kind support gives no icon, the empty-node icon is used.
     */
    open fun icon(symbol: DocumentSymbol): Icon =
        clientSupport.symbolKindSupport.icon(symbol.getKind()) ?: AllIcons.Nodes.EmptyNode

    open fun isUpDownAvailable(symbol: DocumentSymbol): Boolean =
        DefaultUpDownSymbolKind.contains(symbol.getKind())

    /**
     * Name "foo" with detail "(int)" gives "foo (int)"; a null or empty detail gives just the
     * name.
     */
    open fun presentableText(symbol: DocumentSymbol, symbolPsiElement: PsiElement?): String? =
        if (symbol.getDetail().isNullOrEmpty()) symbol.getName() else "${symbol.getName()} ${symbol.getDetail()}"

    companion object {
        /**
         * The set is exposed to Java as a static field. Its kinds are the ones checked by
         * isUpDownAvailable.
         */
        @JvmField
        val DefaultUpDownSymbolKind: Set<SymbolKind> = setOf(
            SymbolKind.Class,
            SymbolKind.Constructor,
            SymbolKind.Enum,
            SymbolKind.Interface,
            SymbolKind.Function,
            SymbolKind.Method,
            SymbolKind.Struct
        )
    }
}
