/*
 * Starts typescript-language-server when the IDE opens a file whose extension is one of
 * typeScriptExtensions. Each such open passes a new TypeScriptServerDescriptor to the starter's
 * ensureStarted. The descriptor accepts the same extensions and builds the command line that runs
 * the server over stdio.
 */
package dev.j_a.example

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.api.descriptor.AbstractCommandLineLanguageServerDescriptor
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Compared with VirtualFile.extension, which has no dot and is case-sensitive, so `a.TS` does not
 * match; a file without an extension never matches.
 */
private val typeScriptExtensions = setOf("ts", "tsx", "js", "jsx")

/**
 * A plug-in's support for TypeScript: typescript-language-server starts when a TypeScript or JavaScript file opens.
 */
class TypeScriptSupport : LanguageServerSupport {
    override val id = "typescript"
    override val displayName = "TypeScript"
    override val serverTypeIcon: Icon? = null
    override val logger = Logger.getInstance(TypeScriptSupport::class.java)
    override val pluginDescriptor = object : PluginDescriptor {}
    // SupervisorJob keeps one failed child coroutine from cancelling the others in this scope.
    override val pluginScope = CoroutineScope(SupervisorJob())

    override fun fileOpened(project: Project, file: VirtualFile, serverStarter: LanguageServerSupport.LanguageServerStarter) {
        if (file.extension in typeScriptExtensions) serverStarter.ensureStarted(TypeScriptServerDescriptor(project, this))
    }
}

class TypeScriptServerDescriptor(project: Project, serverSupport: LanguageServerSupport) :
    AbstractCommandLineLanguageServerDescriptor<LanguageServer>(project, serverSupport, LanguageServer::class.java) {

    override fun isSupported(file: VirtualFile): Boolean = file.extension in typeScriptExtensions

    /** The server installed by `npm ci` in the working directory, else the one on the PATH. */
    override fun createCommandLine(workspaceFolders: Collection<Path>): GeneralCommandLine {
        // The relative path resolves against the JVM's working directory, not against the
        // workspace folder used below.
        val installed = Path.of("node_modules/.bin/typescript-language-server").toAbsolutePath()
        val server = if (Files.isExecutable(installed)) installed.toString() else "typescript-language-server"
        // The working directory is the first workspace folder, or null when there are none.
        return GeneralCommandLine(server, "--stdio").withWorkDirectory(workspaceFolders.firstOrNull())
    }
}
