/*
 * Runs language servers as real processes and checks their lifecycle: start on opening a matching
 * file, the initialize and didOpen exchange, the order of log messages, shutdown on project close,
 * and the end of the server process. Most tests register a TestServerSupport under a disposable
 * and dispose it after closing the project. Process checks compare against a snapshot of child
 * processes taken before the start, so only new processes count.
 */
package dev.j_a.ide.lsp.lifecycle

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import dev.j_a.ide.lsp.MessageRecorder
import dev.j_a.ide.lsp.TestServerSupport
import dev.j_a.ide.lsp.api.descriptor.LanguageServerLogMessageListener
import dev.j_a.ide.lsp.api.descriptor.customization.ClientCustomization
import dev.j_a.ide.lsp.api.descriptor.LanguageServerMessageListener.MessageDirection.ClientToServer
import dev.j_a.ide.lsp.api.descriptor.LanguageServerMessageListener.MessageDirection.ServerToClient
import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes
import dev.j_a.ide.lsp.api.statusBar.LanguageServerStatus
import dev.j_a.ide.lsp.file
import dev.j_a.ide.lsp.openFile
import dev.j_a.ide.lsp.openProject
import dev.j_a.ide.lsp.runningServer
import dev.j_a.ide.lsp.waitFor
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.jsonrpc.messages.NotificationMessage
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LanguageServerLifecycleTest {
    /**
     * Collects each window/logMessage text published for the project, in delivery order. The list
     * is thread-safe so the test can read it while the listener appends.
     */
    private fun logMessages(project: Project) = CopyOnWriteArrayList<String>().also { logs ->
        project.messageBus.connect().subscribe(LanguageServerLogMessageListener.TOPIC, object : LanguageServerLogMessageListener {
            override fun logMessage(message: MessageParams) {
                logs += message.message
            }
        })
    }

    @Test
    fun `a server starts when its file opens, receives the file and ends with the project`() {
        val project = openProject("main.ts" to "export const answer: number = 42;\n")
        val recorder = MessageRecorder(project)
        val logs = logMessages(project)
        // Child processes alive before the start, which the end check ignores.
        val before = ProcessHandle.current().descendants().toList()

        project.openFile("main.ts")
        val configuration = project.runningServer("typescript")

        // The server's capabilities are known, so initialization has finished.
        assertNotNull(configuration.serverCapabilities?.definitionProvider)
        // Each recorded entry pairs a message with its direction.
        val initialize = recorder.messages.first { (it.first as? RequestMessage)?.method == "initialize" }
        val params = (initialize.first as RequestMessage).params as InitializeParams
        assertEquals(ClientToServer, initialize.second)
        // The single workspace folder is the project directory, and a trailing slash on its URI
        // path is ignored.
        assertEquals(project.basePath, URI(params.workspaceFolders.single().uri).path.trimEnd('/'))
        // Every registered token type is advertised by name, in registration order.
        assertEquals(SemanticTokenTypes.registeredTypes().map { it.name }, params.capabilities.textDocument.semanticTokens.tokenTypes)
        // The lambda yields null until didOpen is recorded, and the opened URI must be the mapped
        // server URI.
        val opened = waitFor("didOpen") { recorder.messages.firstOrNull { (it.first as? NotificationMessage)?.method == "textDocument/didOpen" } }
        assertEquals(configuration.uriFromClient(project.file("main.ts")).getServerUri(), ((opened.first as NotificationMessage).params as DidOpenTextDocumentParams).textDocument.uri)
        waitFor("the server's log message") { logs.firstOrNull { "Using Typescript version" in it } }
        assertTrue("window/logMessage" in recorder.methods(ServerToClient))

        ProjectManager.getInstance().closeAndDispose(project)
        // The status is already Stopped when closeAndDispose returns.
        assertEquals(LanguageServerStatus.Stopped, configuration.status)
        // Both shutdown and exit were sent to the server.
        assertTrue(recorder.methods(ClientToServer).containsAll(listOf("shutdown", "exit")))
        // takeIf turns false into null, so the wait continues while any new child process is
        // alive.
        waitFor("the server's process to end") { ProcessHandle.current().descendants().noneMatch { it !in before && it.isAlive }.takeIf { it } }
    }

    @Test
    fun `log messages reach the listeners in the order the server sent them`() {
        val registration = Disposer.newDisposable()
        // A shell server that reads one line, then answers with an empty capabilities result
        // framed by a Content-Length header. It then sends 200 log notifications, "seq 0" to "seq
        // 199", sleeps one second and exits. ${'$'} yields a literal dollar sign in the Kotlin
        // string.
        val server = """read l; f() { printf 'Content-Length: %d\r\n\r\n%s' ${'$'}{#1} "$1"; }
            f '{"jsonrpc":"2.0","id":"1","result":{"capabilities":{}}}'
            for i in $(seq 0 199); do f '{"jsonrpc":"2.0","method":"window/logMessage","params":{"type":3,"message":"seq '${'$'}i'"}}'; done; sleep 1"""
        val support = TestServerSupport("logging", "log", listOf("sh", "-c", server), parent = registration)
        val project = openProject("app.log" to "")
        val logs = logMessages(project)
        project.openFile("app.log")
        // Once the logger reports the exit, the server has sent all 200 messages.
        waitFor("the server's exit") { support.logger.warnings.firstOrNull { "exited" in it } }
        // Exactly the 200 messages arrive, in the order the server sent them.
        assertEquals(List(200) { "seq $it" }, logs)
        ProjectManager.getInstance().closeAndDispose(project)
        Disposer.dispose(registration)
    }

    @Test
    fun `closing the project while its server starts ends the server`() {
        val registration = Disposer.newDisposable()
        val starting = CountDownLatch(1)
        // This customization holds up the server start at its first semanticTokenSupport access.
        TestServerSupport("slow", "slow", parent = registration, customization = object : ClientCustomization() {
            // the start, once begun, goes on while the project closes
            override val semanticTokenSupport get() = super.semanticTokenSupport.also {
                // Only the first access counts down and sleeps 300 ms, and later accesses return
                // at once.
                if (starting.count > 0) {
                    starting.countDown()
                    Thread.sleep(300)
                }
            }
        })
        val project = openProject("main.slow" to "")
        val before = ProcessHandle.current().descendants().toList()
        project.openFile("main.slow")
        // Waits until the start has reached the delay, so the close happens during it.
        starting.await()
        ProjectManager.getInstance().closeAndDispose(project)
        Disposer.dispose(registration)
        // Gives the delayed start time to finish before checking that no new process is left
        // alive.
        Thread.sleep(1000)
        waitFor("the server's process to end") { ProcessHandle.current().descendants().noneMatch { it !in before && it.isAlive }.takeIf { it } }
    }

    @Test
    fun `a server that exits at once reports its exit code and last error output`() {
        val registration = Disposer.newDisposable()
        // The server writes to standard error and exits with code 3 before any message exchange.
        val support = TestServerSupport("failing", "fail", listOf("sh", "-c", "echo 'cannot start' >&2; exit 3"), parent = registration)
        val project = openProject("broken.fail" to "")
        project.openFile("broken.fail")

        val warning = waitFor("the exit to be reported") { support.logger.warnings.firstOrNull { "exited with code 3" in it } }
        // The warning also carries the error output, and the warning text is shown if this check
        // fails.
        assertTrue("cannot start" in warning, warning)
        ProjectManager.getInstance().closeAndDispose(project)
        Disposer.dispose(registration)
    }
}
