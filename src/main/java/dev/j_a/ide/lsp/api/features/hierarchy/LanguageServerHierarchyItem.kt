package dev.j_a.ide.lsp.api.features.hierarchy

import org.eclipse.lsp4j.SymbolKind

/**
 * An item of a call or type hierarchy, as the server describes it.
 */
data class LanguageServerHierarchyItem(val name: String, val kind: SymbolKind, val detail: String?)
