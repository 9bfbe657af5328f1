/*
 * Checks the default client customization and descriptor behaviour against a real project of three
 * files. Each test gets its own project, a configuration whose URIs pass through a mapper that
 * adds a /server prefix, an editor on notes.txt and its PSI file, and the project is closed after
 * each test. The tests cover URI mapping, diagnostic severities, tags, tooltips and ranges, and
 * completion icons. They also cover symbol labels, word-based element lookup in plain text,
 * semantic token colours and capabilities, hierarchy presentation, the status item and language
 * ids.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.icons.AllIcons
import com.intellij.lang.Language
import com.intellij.lang.PlainTextLanguage
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.roots.ui.util.CompositeAppearance
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import dev.j_a.ide.lsp.TestServerSupport
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptorFileSupport
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptorUriMapper
import dev.j_a.ide.lsp.api.descriptor.uriFromClientPsiFile
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers as Modifiers
import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenType
import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes as Types
import dev.j_a.ide.lsp.api.statusBar.LanguageServerStatus
import dev.j_a.ide.lsp.api.uri.LanguageServerUriMapper
import dev.j_a.ide.lsp.file
import dev.j_a.ide.lsp.lifecycle.LifecycleService
import dev.j_a.ide.lsp.openFile
import dev.j_a.ide.lsp.openProject
import org.eclipse.lsp4j.DiagnosticCodeDescription
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionItemKind
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DiagnosticRelatedInformation
import org.eclipse.lsp4j.DiagnosticSeverity
import org.eclipse.lsp4j.DiagnosticTag
import org.eclipse.lsp4j.DocumentSymbol
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.SymbolKind
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The customization defaults on plain-text files of a project, with a configuration whose server is not started. */
class ClientCustomizationTest {
    private val text = "first second_word\nthird 42\n"
    /**
     * data.zzz is empty, and its extension is used for the language-id check in the last test.
     */
    private val project = openProject("notes.txt" to text, "greet.ts" to "export function greet() {}\n", "data.zzz" to "")
    private val mapper = object : LanguageServerUriMapper {
        override fun toServerUri(localUri: String) = localUri.replace("file:///", "file:///server/")
        override fun fromServerUri(serverUri: String) = serverUri.replace("file:///server/", "file:///")
    }
    /**
     * The wrapped mapper is what gives getServerUri the /server prefix checked in the first test.
     */
    private val support = TestServerSupport("plain", "txt", uriMapper = LanguageServerDescriptorUriMapper.UriMapperAdapter(mapper), parent = null)
    private val configuration = LanguageServerConfiguration(project, support.Descriptor(project), LifecycleService.projectScope(project))
    private val editor = project.openFile("notes.txt")
    private val psi = PsiManager.getInstance(project).findFile(project.file("notes.txt"))!!
    /**
     * Every support object tested below comes from this default customization, except the
     * diagnostic support, which is ClientDiagnosticSupport.Default.
     */
    private val customization = ClientCustomization.Default
    /**
     * Builds a single-line range with zero-based line and character positions, as LSP uses.
     */
    private fun range(line: Int, from: Int, to: Int) = Range(Position(line, from), Position(line, to))

    /**
     * JUnit creates a fresh instance per test, so each test opens its own project and this closes
     * it.
     */
    @AfterEach
    fun close() {
        ProjectManager.getInstance().closeAndDispose(project)
    }

    @Test
    fun `URIs map between client and server and find their files`() {
        // The scheme and path stay client-side while the server URI carries the mapped prefix, and
        // mapping that back gives an equal URI.
        val uri = configuration.uriFromClient(project.file("notes.txt"))
        assertEquals("file" to project.file("notes.txt").path, uri.scheme to uri.clientPath)
        assertEquals("file:///server" + project.file("notes.txt").path, uri.getServerUri())
        assertEquals(uri, configuration.uriFromServer(uri.getServerUri()))
        assertEquals(project.file("notes.txt"), LanguageServerDescriptorFileSupport.LOCAL.findFile(uri, configuration))
        // A PSI file without a virtual file has no URI, so the conversion returns null.
        assertNull(configuration.uriFromClientPsiFile(object : PsiFile by psi {
            override val virtualFile = null
        }))
    }

    @Test
    fun `diagnostics map severities and tags, and their tooltip links the related places`() {
        val diagnostics = ClientDiagnosticSupport.Default
        // A null severity falls back to ERROR, and Hint maps to WEAK_WARNING.
        val severities = listOf(DiagnosticSeverity.Error, DiagnosticSeverity.Warning, DiagnosticSeverity.Information, DiagnosticSeverity.Hint, null)
        assertEquals(
            listOf(HighlightSeverity.ERROR, HighlightSeverity.WARNING, HighlightSeverity.INFORMATION, HighlightSeverity.WEAK_WARNING, HighlightSeverity.ERROR),
            severities.map(diagnostics::toHighlightSeverity)
        )
        // Builds a diagnostic that carries only the given tags and returns its highlight type.
        val tagged = { tags: List<DiagnosticTag>? -> diagnostics.toHighlightType(Diagnostic().apply { this.tags = tags }) }
        // With both tags, Unnecessary wins over Deprecated, and null tags give no highlight type.
        assertEquals(ProblemHighlightType.LIKE_UNUSED_SYMBOL, tagged(listOf(DiagnosticTag.Deprecated, DiagnosticTag.Unnecessary)))
        assertEquals(ProblemHighlightType.LIKE_DEPRECATED, tagged(listOf(DiagnosticTag.Deprecated)))
        assertNull(tagged(null))

        // These are server URIs, so the tooltip must map them back to local files before naming
        // them.
        val notes = configuration.uriFromClient(project.file("notes.txt")).getServerUri()
        val greet = configuration.uriFromClient(project.file("greet.ts")).getServerUri()
        // The '<' in the message checks HTML escaping, and the code 2304 is appended after the
        // message.
        val diagnostic = Diagnostic(range(0, 0, 5), "a < b", DiagnosticSeverity.Error, "ts", "2304").apply {
            relatedInformation = listOf(
                DiagnosticRelatedInformation(Location(notes, range(1, 6, 8)), "used <here>"),
                DiagnosticRelatedInformation(Location(greet, range(0, 16, 21)), "declared"),
                DiagnosticRelatedInformation(Location("untitled:Untitled-1", range(0, 0, 1)), ""),
            )
        }
        // Worked offsets: greet.ts (0,16) is offset 16, shown one-based as (1,17), and notes.txt
        // (1,6) is 18+6 = 24, shown as (2,7). The links come in a different order from the related
        // list. The empty message adds no ': ' suffix, and the untitled URI is named by its path
        // alone.
        assertEquals(
            "<html>a &lt; b 2304" +
                "<br><a href=\"#navigation/${project.file("greet.ts").path}:16\">greet.ts (1,17)</a>: declared" +
                "<br><a href=\"#navigation/${project.file("notes.txt").path}:24\">notes.txt (2,7)</a>: used &lt;here&gt;" +
                "<br><a href=\"#navigation/Untitled-1:0\">Untitled-1 (1,1)</a></html>",
            diagnostics.createHtmlTooltip(configuration, diagnostic)
        )
        // Without related places but with a code description, the code becomes a link in
        // parentheses, and the '&' in its URL is escaped.
        diagnostic.relatedInformation = null
        diagnostic.codeDescription = DiagnosticCodeDescription("https://example.com/?a&b")
        assertEquals("<html>a &lt; b (<a href=\"https://example.com/?a&amp;b\">2304</a>)</html>", diagnostics.createHtmlTooltip(configuration, diagnostic))

        val wordSupport = customization.wordSelectionSupport
        // An empty range at offset 8 widens to the enclosing word "second_word" (6–17), while a
        // non-empty range is kept as given.
        assertEquals(TextRange(6, 17), diagnostics.diagnosticTextRange(psi, editor.document, wordSupport, diagnostic, TextRange(8, 8)))
        assertEquals(TextRange(0, 3), diagnostics.diagnosticTextRange(psi, editor.document, wordSupport, diagnostic, TextRange(0, 3)))
    }

    @Test
    fun `completion icons come from the symbol kinds and the completion table`() {
        val completion = customization.completionSupport
        val icon = { kind: CompletionItemKind -> completion.icon(CompletionItem().apply { this.kind = kind }) }
        // Method maps to the method icon and Snippet to the template icon.
        assertSame(AllIcons.Nodes.Method, icon(CompletionItemKind.Method))
        assertSame(AllIcons.Nodes.Template, icon(CompletionItemKind.Snippet))
        // For the same file, other completions are hidden for a textmate language but shown for
        // plain text.
        assertFalse(completion.showOtherIdeCompletions(project.file("notes.txt"), object : Language("textmate") {}))
        assertTrue(completion.showOtherIdeCompletions(project.file("notes.txt"), PlainTextLanguage.INSTANCE))
    }

    @Test
    fun `symbols have a label for each kind and the presentation as written`() {
        // Each of the 26 symbol kinds yields a label, and no two labels are equal.
        assertEquals(26, SymbolKind.entries.mapNotNull(customization.symbolKindSupport::label).toSet().size)
        val symbol = DocumentSymbol("greet", SymbolKind.Function, range(0, 0, 26), range(0, 16, 21), "(): void")
        // The presentable text is the name, a space, then the detail.
        assertEquals("greet (): void", customization.documentSymbolSupport.presentableText(symbol, null))
        assertTrue(customization.documentSymbolSupport.isUpDownAvailable(symbol))
        // Kind Null falls back to the empty-node icon, and apply changes the symbol in place.
        assertSame(AllIcons.Nodes.EmptyNode, customization.documentSymbolSupport.icon(symbol.apply { kind = SymbolKind.Null }))
        val workspace = customization.workspaceSymbolSupport
        // Classes show in Go to Class and methods do not, while methods show in Go to Symbol and a
        // null kind does not.
        assertEquals(listOf(true, false, true, false), listOf(workspace.showInGotoClass(SymbolKind.Class), workspace.showInGotoClass(SymbolKind.Method), workspace.showInGotoSymbol(SymbolKind.Method), workspace.showInGotoSymbol(null)))
    }

    @Test
    fun `the element at an offset of a plain-text file is its word`() {
        val syntax = customization.languageSyntaxSupport
        // Offset 8 lies inside "second_word". Offset 17 is just past its end and still finds it,
        // even without a document.
        assertEquals("second_word", syntax.findElementName(psi, 8, editor.document))
        assertEquals("second_word", syntax.findElementName(psi, 17, null))
        // Offset 23 is the space after "third", and the word ending there, 18–23, is returned.
        assertEquals(TextRange(18, 23), syntax.findIdentifierRange(editor.document, 23, psi))
        assertEquals(TextRange(6, 17), syntax.findElementRange(psi, 8))
        // The offset is relative to the element range 18–26: 18+7 = 25 lies in "42" (24–26), which
        // is returned relative to the element as 6–8.
        assertEquals(TextRange(6, 8), syntax.findRelativeElementRange(LanguageServerUsageTargetElement(psi, TextRange(18, 26)), 7))
        assertSame(AllIcons.FileTypes.Text, syntax.findElementIcon(project, psi, 0))
    }

    @Test
    fun `semantic token colours and the names in the client capabilities`() {
        val tokens = customization.semanticTokenSupport
        // Looks up the text attributes for a token type with the given modifier set, where null
        // means no colour.
        val colour = { type: SemanticTokenType, modifiers: Set<dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifier> -> tokens.findTextAttributesWithModifiers(type, modifiers) }
        // Declaration picks the class-name colour, and no modifiers picks the reference colour.
        assertEquals(DefaultLanguageHighlighterColors.CLASS_NAME, colour(Types.Class, setOf(Modifiers.Declaration)))
        assertEquals(DefaultLanguageHighlighterColors.CLASS_REFERENCE, colour(Types.Class, emptySet()))
        // Static decides the colour for a method that is also a definition.
        assertEquals(DefaultLanguageHighlighterColors.STATIC_METHOD, colour(Types.Method, setOf(Modifiers.Definition, Modifiers.Static)))
        assertEquals(DefaultLanguageHighlighterColors.FUNCTION_CALL, colour(Types.Function, emptySet()))
        // Readonly turns a property into a constant, and Modification turns a variable into a
        // reassigned local.
        assertEquals(DefaultLanguageHighlighterColors.CONSTANT, colour(Types.Property, setOf(Modifiers.Readonly)))
        assertEquals(DefaultLanguageHighlighterColors.REASSIGNED_LOCAL_VARIABLE, colour(Types.Variable, setOf(Modifiers.Modification)))
        assertEquals(DefaultLanguageHighlighterColors.KEYWORD, colour(Types.Keyword, emptySet()))
        // A token type with no mapping has no colour.
        assertNull(colour(SemanticTokenType("custom"), emptySet()))

        // Capabilities are created from the descriptor alone, without a running server.
        val capabilities = ClientFeature.createCapabilities(configuration.descriptor).textDocument.semanticTokens
        // The advertised modifier names, in this order.
        assertEquals(listOf("declaration", "definition", "readonly", "static", "modification", "defaultLibrary"), capabilities.tokenModifiers)
        val withoutTokens = TestServerSupport("plain", "txt", disabledFeatures = setOf(ClientFeature.SemanticTokens), parent = null)
        // Disabling the SemanticTokens feature leaves the semantic tokens capability out entirely.
        assertNull(ClientFeature.createCapabilities(withoutTokens.Descriptor(project)).textDocument.semanticTokens)
    }

    @Test
    fun `hierarchy items are presented, and the target is the element at the caret`() {
        val calls = DefaultCallHierarchySupport(customization)
        val appearance = CompositeAppearance()
        val item = LanguageServerHierarchyItem("greet", SymbolKind.Function, "greet.ts")
        // Writes the icon and text into the appearance, with the file name appended in
        // parentheses.
        calls.updateAppearance(item, appearance, null)
        assertEquals(AllIcons.Nodes.Function to "greet (greet.ts)", appearance.icon to appearance.text)
        assertEquals("greet", calls.name(item, null))
        assertTrue(calls.isSupported(psi))
        editor.caretModel.moveToOffset(8)
        // The lookup lambda answers the "editor" and "psi.File" data keys from this map, and null
        // for any other key.
        val context = mapOf("editor" to editor, "psi.File" to psi)
        // The target is the PSI element at the caret offset 8.
        assertEquals(psi.findElementAt(8), calls.findTargetElement { context[it] })
        // With no editor or file in the context, there is no target.
        assertNull(DefaultTypeHierarchySupport(customization).findTargetElement { null })
    }

    @Test
    fun `the status item and the language ids`() {
        // The item carries the status, configuration and current file that were passed in.
        val item = configuration.descriptor.createStatusWidgetItem(support, LanguageServerStatus.Running, configuration, project.file("notes.txt"))!!
        assertEquals(Triple(LanguageServerStatus.Running, configuration, project.file("notes.txt")), Triple(item.status, item.configuration, item.currentFile))
        // ts and txt map to their LSP language ids, while the zzz extension is used as the id
        // itself.
        assertEquals(listOf("typescript", "plaintext", "zzz"), listOf("greet.ts", "notes.txt", "data.zzz").map { configuration.descriptor.getLanguageId(project.file(it)) })
    }
}
