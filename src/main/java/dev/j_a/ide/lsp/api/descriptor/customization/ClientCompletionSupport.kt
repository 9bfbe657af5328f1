/*
 * Holds the completion hooks for a language server client: whether completion runs for a file,
 * whether the IDE's other completion results appear alongside the server's, how snippet text is
 * preprocessed, a per-element customization step, and the icon for each completion item. Icon
 * lookup first converts the item kind through mapToSymbolKind and asks the owning
 * clientCustomization's symbolKindSupport. Only kinds with no symbol counterpart fall through to a
 * fixed table of icons. Subclasses override individual hooks, and most defaults either enable the
 * feature or pass input through unchanged.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.icons.AllIcons
import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile

import dev.j_a.ide.lsp.api.LanguageServerClientIcons
import dev.j_a.ide.lsp.api.psi.LanguageServerPSI

import javax.swing.Icon

import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionItemKind
import org.eclipse.lsp4j.SymbolKind

@Suppress("MemberVisibilityCanBePrivate")
open class ClientCompletionSupport(
    val clientCustomization: ClientCustomization
) {

    /**
     * The default returns true for every file; override it to turn completion off for particular
     * files.
     */
    open fun isEnabled(file: VirtualFile): Boolean {
        return true
    }

    /**
     * Other IDE completions are hidden only when LanguageServerPSI reports the language as a
     * TextMate language; for any other language they are listed next to the server's items.
     */
    open fun showOtherIdeCompletions(originalFile: VirtualFile, language: Language): Boolean {
        return !LanguageServerPSI.isTextMateLanguage(language)
    }

    /**
     * **true:**
     *
     * Enables the default automatically-discovered snippet processing
     *  in [LSPCompletionFeature.Completer]
     * */
    open val isDefaultSnippetProcessingEnabled = true

    /**
     * If [isDefaultSnippetProcessingEnabled] is true, each completion snippet,
     * before being sent to [InsertionContext], will re-process with this method
     *
     * Typically this function will replace dynamic variables like $1 and ${...}
     * */
    open fun preprocessSnippet(snippetText: String): String {
        // The default is the identity, so snippet text reaches insertion unchanged unless a
        // subclass rewrites it.
        return snippetText
    }

    /**
     * Called for every element before rendering.
     * */
    open fun customize(lookupElement: LookupElement, completionItem: CompletionItem) {}

    /**
     * With a null kind, the first lookup is skipped and the when below falls to else, giving null.
     * With a mapped kind, for example Method mapping to SymbolKind.Method, whatever
     * symbolKindSupport returns is returned at once, and the table below is not consulted.
     */
    open fun icon(item: CompletionItem): Icon? {
        item.kind?.let(::mapToSymbolKind)?.let { return clientCustomization.symbolKindSupport.icon(it) }

        // Only kinds that mapToSymbolKind leaves unmapped reach this table. Text, Value, Snippet,
        // Color, Reference, Folder, Event and Operator get fixed icons, while Unit and Keyword get
        // null.
        return when (item.kind) {
            CompletionItemKind.Text -> AllIcons.Nodes.TextArea
            CompletionItemKind.Method -> null
            CompletionItemKind.Function -> null
            CompletionItemKind.Constructor -> null
            CompletionItemKind.Field -> null
            CompletionItemKind.Variable -> null
            CompletionItemKind.Class -> null
            CompletionItemKind.Interface -> null
            CompletionItemKind.Module -> null
            CompletionItemKind.Property -> null
            CompletionItemKind.Unit -> null
            CompletionItemKind.Value -> LanguageServerClientIcons.Value
            CompletionItemKind.Enum -> null
            CompletionItemKind.Keyword -> null
            CompletionItemKind.Snippet -> AllIcons.Nodes.Template
            CompletionItemKind.Color -> AllIcons.Actions.Colors
            CompletionItemKind.File -> null
            CompletionItemKind.Reference -> AllIcons.Nodes.MethodReference
            CompletionItemKind.Folder -> AllIcons.Nodes.Folder
            CompletionItemKind.EnumMember -> null
            CompletionItemKind.Constant -> null
            CompletionItemKind.Struct -> null
            CompletionItemKind.Event -> LanguageServerClientIcons.Events
            CompletionItemKind.Operator -> LanguageServerClientIcons.Operator
            CompletionItemKind.TypeParameter -> null
            else -> null
        }
    }

    /**
     * Fifteen kinds map to the SymbolKind of the same name. Every other kind maps to null, which
     * sends icon() to its own table.
     */
    private fun mapToSymbolKind(itemKind: CompletionItemKind): SymbolKind? {
        return when (itemKind) {
            CompletionItemKind.Method -> SymbolKind.Method
            CompletionItemKind.Function -> SymbolKind.Function
            CompletionItemKind.Constructor -> SymbolKind.Constructor
            CompletionItemKind.Field -> SymbolKind.Field
            CompletionItemKind.Variable -> SymbolKind.Variable
            CompletionItemKind.Class -> SymbolKind.Class
            CompletionItemKind.Interface -> SymbolKind.Interface
            CompletionItemKind.Module -> SymbolKind.Module
            CompletionItemKind.Property -> SymbolKind.Property
            CompletionItemKind.Enum -> SymbolKind.Enum
            CompletionItemKind.File -> SymbolKind.File
            CompletionItemKind.EnumMember -> SymbolKind.EnumMember
            CompletionItemKind.Constant -> SymbolKind.Constant
            CompletionItemKind.Struct -> SymbolKind.Struct
            CompletionItemKind.TypeParameter -> SymbolKind.TypeParameter
            else -> null
        }
    }

}
