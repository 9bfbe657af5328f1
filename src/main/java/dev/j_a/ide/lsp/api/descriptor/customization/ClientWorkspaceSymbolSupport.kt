/*
 * Filters workspace symbols by LSP kind into those fit for a go-to-class search and those fit for
 * a go-to-symbol search.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import java.util.EnumSet

open class ClientWorkspaceSymbolSupport {
    private companion object {
        /**
         * Type-like kinds only; each of them also appears in the symbol set below.
         */
        private val suitableGotoClassKinds = EnumSet.of<org.eclipse.lsp4j.SymbolKind>(
            org.eclipse.lsp4j.SymbolKind.Class,
            org.eclipse.lsp4j.SymbolKind.Interface,
            org.eclipse.lsp4j.SymbolKind.Struct,
            org.eclipse.lsp4j.SymbolKind.Enum
        )
        /**
         * Broader set that adds members, variables and similar kinds. It leaves out the container
         * kinds (File, Module, Namespace, Package), Constructor, the value kinds String, Number,
         * Boolean, Array and Object, and Null.
         */
        private val suitableGotoSymbolKinds = EnumSet.of<org.eclipse.lsp4j.SymbolKind>(
            org.eclipse.lsp4j.SymbolKind.Class,
            org.eclipse.lsp4j.SymbolKind.Enum,
            org.eclipse.lsp4j.SymbolKind.Interface,
            org.eclipse.lsp4j.SymbolKind.Struct,
            org.eclipse.lsp4j.SymbolKind.Method,
            org.eclipse.lsp4j.SymbolKind.Property,
            org.eclipse.lsp4j.SymbolKind.Field,
            org.eclipse.lsp4j.SymbolKind.Function,
            org.eclipse.lsp4j.SymbolKind.Variable,
            org.eclipse.lsp4j.SymbolKind.Constant,
            org.eclipse.lsp4j.SymbolKind.Key,
            org.eclipse.lsp4j.SymbolKind.EnumMember,
            org.eclipse.lsp4j.SymbolKind.Event,
            org.eclipse.lsp4j.SymbolKind.Operator,
            org.eclipse.lsp4j.SymbolKind.TypeParameter
        )
    }

    /**
     * A null kind is never shown. These two checks are not open, so a subclass cannot change
     * either set.
     */
    fun showInGotoClass(kind: org.eclipse.lsp4j.SymbolKind?) = kind != null && suitableGotoClassKinds.contains(kind)
    fun showInGotoSymbol(kind: org.eclipse.lsp4j.SymbolKind?) = kind != null && suitableGotoSymbolKinds.contains(kind)

    object Default : ClientWorkspaceSymbolSupport()
}
