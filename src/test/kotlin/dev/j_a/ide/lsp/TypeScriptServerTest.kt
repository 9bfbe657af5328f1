/*
 * Runs the library against real TypeScript language servers in one shared project: commands, the
 * request cache, settings, definitions and code actions. PER_CLASS makes JUnit build one instance
 * for all tests, so the fields below run once, in order: the custom support is registered, the
 * project is written and opened, the recorder subscribes, the editors open and start both servers,
 * and construction waits until both run. Tests share those documents, settings and lists, so what
 * one test changes stays for the others; each test that edits text uses its own file.
 */
package dev.j_a.ide.lsp

import com.google.gson.JsonObject
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiManager
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.cache.LanguageServerCacheManager
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener.EditorRefreshReason
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.command.LanguageServerCommand
import dev.j_a.ide.lsp.api.descriptor.ClientTimeoutConfiguration
import dev.j_a.ide.lsp.api.descriptor.CustomClientConfiguration
import dev.j_a.ide.lsp.api.descriptor.LanguageServerMessageListener.MessageDirection.ClientToServer
import dev.j_a.ide.lsp.api.descriptor.customization.ClientCommandExecutionSupport
import dev.j_a.ide.lsp.api.descriptor.customization.ClientCustomization
import dev.j_a.ide.lsp.api.features.codeAction.LanguageServerCodeActionAdapter
import dev.j_a.ide.lsp.api.features.codeAction.StaticLanguageServerIntention
import dev.j_a.ide.lsp.api.features.definition.LanguageServerDefinitionService
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequest
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequests
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.DefaultLanguageClient
import dev.j_a.ide.lsp.kotlin.services.adapters.LanguageClientAdapter
import dev.j_a.ide.lsp.lifecycle.LifecycleService
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionContext
import org.eclipse.lsp4j.CodeActionKind
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.ConfigurationItem
import org.eclipse.lsp4j.ConfigurationParams
import org.eclipse.lsp4j.DidChangeConfigurationParams
import org.eclipse.lsp4j.ExecuteCommandParams
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.messages.NotificationMessage
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/**
 * One project with two servers: the example's TypeScript support (`.ts`), and a plug-in's own (`.mts`) with
 * settings, unlisted commands allowed, no `LocationLink` support and a 1 ms time-out for commands.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class TypeScriptServerTest {
    private val settings = object : CustomClientConfiguration() {
        @Volatile
        var value: Any? = "first"

        // Only the section test has a value; every other section gets null.
        override fun getConfigurationValue(configurationItem: ConfigurationItem) = value.takeIf { configurationItem.section == "test" }
    }
    private val disposable = Disposer.newDisposable()
    /**
     * Serves .mts files, so opening other.mts starts it; its customization lets commands missing
     * from executeCommandProvider be sent.
     */
    private val customSupport = TestServerSupport(
        "custom", "mts", clientConfiguration = settings, parent = disposable, disabledFeatures = setOf(ClientFeature.Definition),
        customization = object : ClientCustomization() {
            override val commandExecutionSupport = object : ClientCommandExecutionSupport() {
                override fun isUnsupportedCommandRejected(command: String) = false
            }
        },
        timeouts = object : ClientTimeoutConfiguration {
            // Only workspace/executeCommand gets 1 ms, shorter than the 20 ms that MessageRecorder
            // holds each reply; other requests get a minute.
            override fun timeoutFor(request: ServerRequest<*>) = if (request == ServerRequests.Workspace.executeCommand) 1.milliseconds else 60_000.milliseconds
        },
    )
    private val greet = "export function greet(name: string): string {\n    return \"Hello, \" + name;\n}\n"
    /**
     * Imports b before a, so organize imports has an edit to make; imports.ts and
     * commandImports.ts share this text so that two tests edit separate documents.
     */
    private val imports = "import { b } from \"./b\";\nimport { a } from \"./a\";\nconsole.log(a, b);\n"
    private val project = openProject(
        "greet.ts" to greet, "a.ts" to "export const a = 1;\n", "b.ts" to "export const b = 2;\n",
        "main.ts" to "import { greet } from \"./greet\";\n\nconst message: number = greet(\"world\");\n",
        "imports.ts" to imports, "commandImports.ts" to imports, "other.mts" to "import { greet } from \"./greet.js\";\ngreet(\"x\");\n", "notes.txt" to "greet\n",
    )
    /**
     * Subscribes before any editor opens, so the servers' start-up traffic is recorded too.
     */
    private val recorder = MessageRecorder(project)
    private val refreshes = CopyOnWriteArrayList<Pair<EditorRefreshReason, DocumentUri?>>()
    private val editors = listOf("main.ts", "greet.ts", "imports.ts", "commandImports.ts", "other.mts", "notes.txt").associateWith { project.openFile(it) }
    private val mainEditor = editors.getValue("main.ts")
    private val typescript = project.runningServer("typescript")
    private val custom = project.runningServer("custom")

    init {
        // Subscribes only after both servers run, so refreshes published earlier are not in
        // refreshes.
        project.messageBus.connect().subscribe(LanguageServerRefreshListener.TOPIC, object : LanguageServerRefreshListener {
            override fun refreshRequested(configuration: LanguageServerConfiguration<*>, reason: EditorRefreshReason, uri: DocumentUri?) {
                refreshes += reason to uri
            }
        })
    }

    @AfterAll
    fun close() {
        ProjectManager.getInstance().closeAndDispose(project)
        Disposer.dispose(disposable)
    }

    private fun uri(configuration: LanguageServerConfiguration<*>, name: String) = configuration.uriFromClient(project.file(name))

    /**
     * Command names of the executeCommand requests that the client sent.
     */
    private fun sentCommands() = recorder.messages.filter { it.second == ClientToServer }
        .mapNotNull { ((it.first as? RequestMessage)?.params as? ExecuteCommandParams)?.command }

    private val sourceDefinition = LanguageServerCommand.of<Array<Location>>("_typescript.goToSourceDefinition")

    @Test
    fun `a command returns the server's reply in the declared type`() = runBlocking {
        val locations = sourceDefinition.execute(typescript, listOf(uri(typescript, "main.ts").getServerUri(), Position(2, 24)))!!
        assertEquals(uri(typescript, "greet.ts").getServerUri(), locations.single().uri)
        assertEquals(Position(0, 16), locations.single().range.start)
    }

    @Test
    fun `unlisted commands are refused unless allowed, error replies reach the error dialog, commands time out`() = runBlocking {
        // The typescript support keeps the default customization, so an unlisted command gives
        // null and no request is recorded.
        assertNull(LanguageServerCommand.executeCommandAsync(typescript, ExecuteCommandParams("test.unlisted", emptyList())))
        assertFalse("test.unlisted" in sentCommands())
        // Sent by the custom server, where the 1 ms time-out makes its support log a warning.
        LanguageServerCommand.executeCommandAsync(custom, ExecuteCommandParams("test.unlisted", emptyList()))
        assertTrue("test.unlisted" in sentCommands())
        assertTrue(customSupport.logger.warnings.any { "timed out" in it })

        // The error dialog's text is read from standard output, so System.out becomes an
        // auto-flushing buffer and is restored in finally, even when an assertion fails.
        val output = ByteArrayOutputStream()
        val standardOutput = System.out
        System.setOut(PrintStream(output, true))
        try {
            // With an empty map as argument the command gets an error reply; the dialog's text is
            // polled for and must carry the server's message and error code 1.
            LanguageServerCommand.executeCommand(typescript, ExecuteCommandParams("_typescript.applyRefactoring", listOf(emptyMap<String, Any>())))
            val dialog = waitFor("the error dialog") { output.toString().takeIf { it.startsWith("[Command Failed]") && "(error code" in it } }
            assertTrue("TypeScript Server Error" in dialog && "(error code 1)" in dialog, dialog)
        } finally {
            System.setOut(standardOutput)
        }
    }

    @Test
    fun `the cache loads a value once for equal keys`() = runBlocking {
        val loads = AtomicInteger()
        // Each call builds a new but equal key, so the cache must match keys by equality, not
        // identity.
        val key = { LanguageServerCacheManager.key("sourceDefinition", uri(typescript, "main.ts"), 2, 24) }
        // Three loads of the same key start together inside runBlocking; the loader counts its
        // runs and only one may run.
        val values = List(3) {
            async { LanguageServerCacheManager.getOrLoad(typescript, key()) { loads.incrementAndGet(); sourceDefinition.execute(typescript, listOf(key().uri, Position(2, 24))) } }
        }.awaitAll()
        assertEquals(1, loads.get())
        assertTrue(values.all { it === values[0] } && values[0]!!.size == 1)
        assertSame(values[0], LanguageServerCacheManager.getCached<Array<Location>>(typescript, key()))
    }

    @Test
    fun `cached values are dropped when the settings change, and a failing load gives null and is tried again`() = runBlocking {
        val key = LanguageServerCacheManager.key("settings", null)
        // A loader that throws gives null and caches nothing, so the next getOrLoad runs its
        // loader again.
        assertNull(LanguageServerCacheManager.getOrLoad<String>(custom, key) { error("broken") })
        assertNull(LanguageServerCacheManager.getCached<String>(custom, key))
        assertEquals("first", LanguageServerCacheManager.getOrLoad(custom, key) { settings.value })
        settings.value = "second"
        // The change notification drops the cached value, so the next load, suspended here for 10
        // ms, reads second.
        settings.notifyConfigurationChanged(settings.value)
        assertNull(LanguageServerCacheManager.getCached<String>(custom, key))
        assertEquals("second", LanguageServerCacheManager.getOrLoad(custom, key) { delay(10); settings.value })
        assertTrue(LifecycleService.projectScope(project).isActive)
    }

    @Test
    fun `settings are answered from the client configuration and their change reaches the server`() {
        val count = custom.getModificationCount()
        settings.notifyConfigurationChanged(mapOf("test" to "changed"))
        // Each notification raises the modification count by exactly one.
        assertEquals(count + 1, custom.getModificationCount())
        waitFor("didChangeConfiguration") {
            recorder.messages.firstOrNull { (it.first as? NotificationMessage)?.params.let { p -> p is DidChangeConfigurationParams && p.settings == mapOf("test" to "changed") } }
        }
        // Null settings reach the server as an empty JSON object.
        settings.notifyConfigurationChanged(null)
        waitFor("didChangeConfiguration without settings") {
            recorder.messages.firstOrNull { ((it.first as? NotificationMessage)?.params as? DidChangeConfigurationParams)?.settings == JsonObject() }
        }
        // An adapter over DefaultLanguageClient for the custom configuration, called as the server
        // would call the client.
        val client = LanguageClientAdapter(DefaultLanguageClient(custom), LifecycleService.projectScope(project), Dispatchers.IO)
        val items = listOf(ConfigurationItem().apply { section = "test" }, ConfigurationItem().apply { section = "other" })
        // Items are answered in order: test gets the current value, other gets null.
        assertEquals(listOf(settings.value, null), client.configuration(ConfigurationParams(items)).get())
        client.refreshSemanticTokens().get()
        // A semantic token refresh is published without a URI; the diagnostics pushed for
        // main.ts's type error are published with its URI.
        assertTrue(EditorRefreshReason.SemanticTokens to null in refreshes)
        waitFor("diagnostics of main.ts") { refreshes.firstOrNull { it == EditorRefreshReason.TextDocumentPushDiagnostics to uri(typescript, "main.ts") } }
    }

    @Test
    fun `the definition of a call is the element of its declaration's name`() = runBlocking {
        val psiFile = PsiManager.getInstance(project).findFile(project.file("main.ts"))!!
        val offset = mainEditor.document.text.indexOf("greet(\"world")
        val target = LanguageServerDefinitionService.getInstance().findTargetElements(project, mainEditor.document, offset, psiFile, null)!!.single()
        assertEquals(project.file("greet.ts"), target.containingFile!!.virtualFile)
        assertEquals("greet", target.text)
        // Offset 16 in greet.ts, the start of the declared name.
        assertEquals(greet.indexOf("greet"), target.textRange.startOffset)
    }

    @Test
    fun `definitions from locations and links, without the source itself, and none without a server`() = runBlocking {
        val service = LanguageServerDefinitionService.getInstance()
        val call = Position(1, 1)
        // custom, with ClientFeature.Definition off, gets plain locations (left); typescript gets
        // location links (right).
        assertTrue(service.loadServerDefinitions(custom, uri(custom, "other.mts"), call)!!.isLeft)
        assertTrue(service.loadServerDefinitions(typescript, uri(typescript, "main.ts"), Position(2, 26))!!.isRight)
        val name = Range(Position(0, 16), Position(0, 21))
        // Both kinds become the same range, greet's name from 16 to 21 in greet.ts, with the URI
        // and id of the configuration that asked.
        for (configuration in listOf(custom, typescript)) {
            val source = if (configuration == custom) uri(custom, "other.mts") else uri(typescript, "main.ts")
            val range = service.loadDefinitionRanges(configuration, source, if (configuration == custom) call else Position(2, 26), name, false)!!.single()
            assertEquals(DocumentUri(uri(configuration, "greet.ts").uri, configuration), range.documentUri)
            assertEquals(name, range.range)
            assertEquals(configuration.id, range.configurationId)
        }
        val declaration = uri(typescript, "greet.ts")
        // From inside the declared name the lookup finds that name itself; with true, definitions
        // at the source are left out, so the list is empty.
        assertEquals(1, service.loadDefinitionRanges(typescript, declaration, Position(0, 17), name, false)!!.size)
        assertEquals(emptyList<Any>(), service.loadDefinitionRanges(typescript, declaration, Position(0, 17), name, true))

        val notes = editors.getValue("notes.txt")
        // No server handles .txt, so the result is null, not an empty list.
        assertNull(service.findTargetElements(project, notes.document, 0, PsiManager.getInstance(project).findFile(project.file("notes.txt"))!!, null))
    }

    @Test
    fun `an intention from the server's code action edits the document`() = runBlocking {
        val editor = editors.getValue("imports.ts")
        val psiFile = PsiManager.getInstance(project).findFile(project.file("imports.ts"))!!
        // Asks for source.organizeImports at the start of imports.ts.
        val params = CodeActionParams(
            TextDocumentIdentifier(uri(typescript, "imports.ts").getServerUri()), Range(Position(0, 0), Position(0, 0)),
            CodeActionContext(emptyList(), listOf(CodeActionKind.SourceOrganizeImports))
        )
        val action = typescript.sendRequestAsync { it.textDocumentService.codeAction(params) }!!.single()
        val intention = StaticLanguageServerIntention(LanguageServerCodeActionAdapter(typescript, action))
        assertTrue(intention.isAvailable(project, editor, psiFile))
        val sorted = "import { a } from \"./a\";\nimport { b } from \"./b\";\nconsole.log(a, b);\n"
        // The preview holds the sorted imports while the document keeps its text until invoke.
        assertEquals(sorted, (intention.generatePreview(project, editor, psiFile) as IntentionPreviewInfo.CustomDiff).modifiedText)
        assertEquals(imports, editor.document.text)
        intention.invoke(project, editor, psiFile)
        assertEquals(sorted, editor.document.text)
        val again = typescript.sendRequestAsync { it.textDocumentService.codeAction(params) }!!.single()
        // the server answers for the edited text, the document's second version
        assertEquals(2, again.right.edit.documentChanges.single().left.textDocument.version)
        assertTrue(EditorRefreshReason.CodeActionExecuted to uri(typescript, "imports.ts") in refreshes)
    }

    @Test
    fun `disabled actions are unavailable, kind and preference set family and priority, commands edit through the server`() = runBlocking {
        val editor = editors.getValue("commandImports.ts")
        val psiFile = PsiManager.getInstance(project).findFile(project.file("commandImports.ts"))!!
        // Range (2, 6) to (2, 9) covers mes of message in main.ts; an intention for the disabled
        // action offered there must be unavailable.
        val params = CodeActionParams(TextDocumentIdentifier(uri(typescript, "main.ts").getServerUri()), Range(Position(2, 6), Position(2, 9)), CodeActionContext(emptyList()))
        val disabled = typescript.sendRequestAsync { it.textDocumentService.codeAction(params) }!!.first { it.right?.disabled != null }
        assertFalse(StaticLanguageServerIntention(LanguageServerCodeActionAdapter(typescript, disabled)).isAvailable(project, editor, psiFile))

        // Kind QuickFix gives the family name Quick fix and preference gives HIGH; with no edit
        // the preview is EMPTY.
        val preferred = StaticLanguageServerIntention(
            LanguageServerCodeActionAdapter(typescript, Either.forRight(CodeAction("Fix").apply { kind = CodeActionKind.QuickFix; isPreferred = true }))
        )
        assertEquals("Quick fix" to PriorityAction.Priority.HIGH, preferred.getFamilyName() to preferred.getPriority())
        assertSame(IntentionPreviewInfo.EMPTY, preferred.generatePreview(project, editor, psiFile))

        val organize = Command("Organize imports", "_typescript.organizeImports", listOf(project.file("commandImports.ts").path))
        // A bare Command has no kind or preference, so it gets the default family name and NORMAL
        // priority.
        val command = StaticLanguageServerIntention(LanguageServerCodeActionAdapter(typescript, Either.forLeft(organize)))
        assertEquals("Language server action" to PriorityAction.Priority.NORMAL, command.getFamilyName() to command.getPriority())
        // Nothing is edited locally; the server edits the document later, so the test polls until
        // a is imported first, then expects a WorkspaceEdit refresh without a URI.
        command.invoke(project, editor, psiFile)
        waitFor("the server's edit") { editor.document.text.takeIf { it.startsWith("import { a }") } }
        assertTrue(EditorRefreshReason.WorkspaceEdit to null in refreshes)
    }
}
