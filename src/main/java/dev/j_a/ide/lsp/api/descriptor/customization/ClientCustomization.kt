/*
 * Gathers one customization object per language server feature into a single open class, so a
 * client changes a feature by subclassing and overriding that property. Some defaults are shared
 * Default objects, and others are built with this, which gives them a back-reference to the owning
 * customization. For example, ClientCompletionSupport reads symbolKindSupport through that
 * reference when it resolves icons. Default is the instance with no overrides.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport
import dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy.LanguageServerTypeHierarchySupport
import dev.j_a.ide.lsp.api.features.semanticToken.SemanticHighlightingClientSupport

open class ClientCustomization {

    open val textSyncSupport: ClientTextSyncSupport = ClientTextSyncSupport.Default

    /**
     * Used by [DefaultExtendWordSelectionHandler] and [DefaultCustomSelectioner]
     * to get selection ranges when Idea built-in fails to do so.
     * */
    open val wordSelectionSupport: ClientWordSelectionSupport = ClientWordSelectionSupport.Default

    /**
     * Receives this while the base class is still initializing. The shown ClientCompletionSupport
     * constructor only stores that reference and reads other properties later, at call time.
     */
    open val languageSyntaxSupport : ClientLanguageSyntaxSupport = ClientLanguageSyntaxSupport(this)

    /**
     * Open up navigation extension points like createStructureViewBuilder, findUsages,
     * rename refactoring and more
     * */
    open val navigationSupport: ClientNavigationSupport = ClientNavigationSupport.Default

    /**
     * For default implementation of findStructureViewBuilder and createForPsiFile
     * which uses LSP:textDocument/documentSymbol
     * */
    open val documentSymbolSupport: ClientDocumentSymbolSupport = ClientDocumentSymbolSupport(this)

    open val goToDeclarationSupport: ClientGoToDeclarationSupport = ClientGoToDeclarationSupport.Default

    open val symbolKindSupport: ClientSymbolKindSupport = ClientSymbolKindSupport.Default

    /**
     * icon() reads clientCustomization.symbolKindSupport on each call rather than at construction,
     * so a subclass override of symbolKindSupport is used by this default completion support.
     */
    open val completionSupport: ClientCompletionSupport = ClientCompletionSupport(this)

    open val codeActionSupport: ClientCodeActionSupport = ClientCodeActionSupport(this)

    open val documentationSupport: ClientDocumentationSupport = ClientDocumentationSupport(this)

    open val markupSupport: ClientMarkupSupport = ClientMarkupSupport.Default

    open val foldingSupport: ClientFoldingSupport = ClientFoldingSupport.Default

    open val commandExecutionSupport: ClientCommandExecutionSupport = ClientCommandExecutionSupport.Default

    /**
     * Unlike most of its neighbours, this default is a fresh BlockCodeLensSupport instance for
     * each customization rather than a shared object.
     */
    open val codeLensSupport: ClientCodeLensSupport = ClientCodeLensSupport.BlockCodeLensSupport()

    open val inlayHintSupport: ClientInlayHintSupport = ClientInlayHintSupport.Default

    open val diagnostics: ClientDiagnosticSupport = ClientDiagnosticSupport.Default

    open val expressionTypeSupport: ClientTypeInfoSupport = ClientTypeInfoSupport(this)

    /**
     * The two hierarchy properties are typed by feature interfaces, so an override can supply any
     * implementation; both defaults take this.
     */
    open val typeHierarchySupport: LanguageServerTypeHierarchySupport = DefaultTypeHierarchySupport(this)

    open val callHierarchySupport: LanguageServerCallHierarchySupport = DefaultCallHierarchySupport(this)

    /**
     * The default semantic highlighting support is built without a reference to this
     * customization.
     */
    open val semanticTokenSupport: SemanticHighlightingClientSupport = DefaultSemanticHighlightingSupport()

    open val signatureHelp: LanguageServerSignatureHelpSupport = LanguageServerSignatureHelpSupport(this)

    open val documentLinkSupport: ClientDocumentLinkSupport = ClientDocumentLinkSupport.Default

    open val documentColorSupport: ClientDocumentColorSupport = ClientDocumentColorSupport.Default

    open val formattingSupport : ClientFormattingSupport = ClientFormattingSupport.Default

    open val renameSupport : ClientRenameSupport = ClientRenameSupport.Default

    open val findUsagesSupport: ClientFindUsagesSupport = ClientFindUsagesSupport(this)

    // used to handle ItemUsage PsiElement
    // (NOT a UsageTarget) which arrives from findUsage or ctrl+click on element
    open val implementationSupport: ClientImplementationSupport = ClientImplementationSupport.Default

    open val workspaceSymbolSupport: ClientWorkspaceSymbolSupport = ClientWorkspaceSymbolSupport.Default

    open val windowUserInterfaceSupport: ClientWindowUserInterfaceSupport = ClientWindowUserInterfaceSupport.Default

    /**
     * A shared instance for clients that need no overrides, with every property left at its
     * default.
     */
    object Default : ClientCustomization()
}
