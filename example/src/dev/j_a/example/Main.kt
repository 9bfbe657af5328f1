/*
 * Runs the library from the command line against a real project. It loads the project and prints
 * server log messages as they arrive. It opens the given file in an editor, which lets a support
 * such as TypeScriptSupport start its server, then waits for a running configuration. The same
 * position is then queried twice: once with the raw `_typescript.goToSourceDefinition` command
 * over LSP, and once through the IDE's definition service at the matching document offset.
 */
package dev.j_a.example

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import dev.j_a.ide.lsp.api.command.LanguageServerCommand
import dev.j_a.ide.lsp.api.descriptor.LanguageServerLogMessageListener
import dev.j_a.ide.lsp.api.features.definition.LanguageServerDefinitionService
import dev.j_a.ide.lsp.api.positionEncoding.PositionEncoding
import dev.j_a.ide.lsp.lifecycle.LifecycleService
import kotlin.system.exitProcess
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.Position

/**
 * Opens a project folder and a file in it as a user would, then asks the server about a place in the file.
 *
 * Arguments: the project folder, the file, and the place as `line:column` (1-based).
 */
fun main(args: Array<String>) {
    require(args.size == 3) { "Arguments: <project folder> <file> <line:column>" }
    val project = ProjectManager.getInstance().loadAndOpenProject(args[0])
    // The subscription is made before the file opens, so log messages sent while the server starts
    // are printed too.
    project.messageBus.connect().subscribe(LanguageServerLogMessageListener.TOPIC, object : LanguageServerLogMessageListener {
        override fun logMessage(message: MessageParams) = println("Server log: ${message.message}")
    })

    val file = requireNotNull(LocalFileSystem.getInstance().findFileByPath(args[1])) { "No file ${args[1]}" }
    val editor = requireNotNull(FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file), true))
    val (line, column) = args[2].split(':').map { it.toInt() - 1 }
    val position = Position(line, column)

    runBlocking {
        val configuration = withTimeout(60_000) {
            // Polls every 100 ms; if nothing is running after 60 s, withTimeout throws and ends
            // runBlocking.
            while (LifecycleService.getInstance(project).runningConfigurations.isEmpty()) delay(100)
            LifecycleService.getInstance(project).runningConfigurations.first()
        }
        // The reply may be null, which orEmpty below turns into an empty list.
        val sourceDefinitions = LanguageServerCommand.of<Array<Location>>("_typescript.goToSourceDefinition")
            .execute(configuration, listOf(configuration.uriFromClient(file).getServerUri(), position))
        println("Source definition: " + sourceDefinitions.orEmpty().joinToString { it.display() })

        // The definition service works on document offsets, not LSP positions, so the position is
        // converted first.
        val offset = PositionEncoding.positionToOffset(editor.document, position)
        val psiFile = requireNotNull(PsiManager.getInstance(project).findFile(file))
        val targets = LanguageServerDefinitionService.getInstance().findTargetElements(project, editor.document, offset, psiFile, null)
        println("Definition: " + targets.orEmpty().joinToString { "${it.containingFile?.virtualFile?.path}${it.textRange} '${it.text}'" })
    }
    ProjectManager.getInstance().closeAndDispose(project)
    // Ends the JVM with status 0 even if other threads are still running.
    exitProcess(0)
}

private fun Location.display() = "$uri:${PositionEncoding.logicalLine(range.start)}:${PositionEncoding.logicalColumn(range.start)}"
