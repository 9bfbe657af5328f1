/*
 * Helpers that build a live fixture for the language server tests: a temporary project holding
 * given files, editors opened on them, polling until a server runs, and a registrable server
 * support that starts a command-line server for one file extension. Opening an editor fires the
 * fileOpened event that LanguageServerFileOpenedListener hands to LifecycleService, and
 * TestServerSupport answers that event with ensureStarted, so a test opens its files and then
 * waits with runningServer. The recorders keep their entries in thread-safe lists.
 */
package dev.j_a.ide.lsp

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.descriptor.AbstractCommandLineLanguageServerDescriptor
import dev.j_a.ide.lsp.api.descriptor.ClientConfiguration
import dev.j_a.ide.lsp.api.descriptor.ClientTimeoutConfiguration
import dev.j_a.ide.lsp.api.descriptor.DefaultClientTimeoutConfiguration
import dev.j_a.ide.lsp.api.descriptor.EmptyClientConfiguration
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptorUriMapper
import dev.j_a.ide.lsp.api.descriptor.LanguageServerMessageListener
import dev.j_a.ide.lsp.api.descriptor.LanguageServerMessageListener.MessageDirection
import dev.j_a.ide.lsp.api.descriptor.customization.ClientCustomization
import dev.j_a.ide.lsp.lifecycle.LifecycleService
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.eclipse.lsp4j.jsonrpc.messages.Message
import org.eclipse.lsp4j.jsonrpc.messages.NotificationMessage
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Made absolute against the test's working directory because the descriptor below starts the
 * server in the project folder; --stdio makes it talk JSON-RPC over its standard streams.
 */
val typeScriptServer = listOf(Path.of("node_modules/.bin/typescript-language-server").toAbsolutePath().toString(), "--stdio")

/** Opens a new project folder holding [files]. */
fun openProject(vararg files: Pair<String, String>): Project {
    // Each pair is a file name and its text; Files.writeString creates no parent directories, so a
    // name with a missing subfolder fails here.
    val dir = Files.createTempDirectory("lsp-test")
    files.forEach { (name, text) -> Files.writeString(dir.resolve(name), text) }
    return ProjectManager.getInstance().loadAndOpenProject(dir.toString())
}

/**
 * The !! fails at once on a file that is not found under the project's base path.
 */
fun Project.file(name: String): VirtualFile = LocalFileSystem.getInstance().findFileByPath("$basePath/$name")!!

fun Project.openFile(name: String): Editor = FileEditorManager.getInstance(this).openTextEditor(OpenFileDescriptor(this, file(name)), true)!!

/**
 * Calls get every 50 ms until it gives non-null, for at most 60 seconds; on time-out it throws an
 * AssertionError naming what, so a test fails instead of hanging, and an exception from get ends
 * the wait at once.
 */
fun <T : Any> waitFor(what: String, get: () -> T?): T {
    val end = System.currentTimeMillis() + 60_000
    while (System.currentTimeMillis() < end) get()?.let { return it } ?: Thread.sleep(50)
    throw AssertionError("Timed out waiting for $what")
}

/**
 * When several running configurations belong to the same support, the first is taken.
 */
fun Project.runningServer(supportId: String): LanguageServerConfiguration<*> = waitFor("server $supportId") {
    LifecycleService.getInstance(this).runningConfigurations.firstOrNull { it.descriptor.serverSupport.id == supportId }
}

/** Records the JSON-RPC messages of a project with their direction; replies arrive 20 ms late, past a 1 ms time-out. */
class MessageRecorder(project: Project) : LanguageServerMessageListener {
    val messages = CopyOnWriteArrayList<Pair<Message, MessageDirection>>()

    init {
        project.messageBus.connect().subscribe(LanguageServerMessageListener.TOPIC, this)
    }

    /**
     * Method names of the recorded requests and notifications that went in direction.
     */
    fun methods(direction: MessageDirection): List<String> =
        messages.filter { it.second == direction }.mapNotNull { (it.first as? RequestMessage)?.method ?: (it.first as? NotificationMessage)?.method }

    override fun notification(descriptor: LanguageServerDescriptor<*>, configurationId: String, message: NotificationMessage, direction: MessageDirection) {
        messages += message to direction
    }

    override fun request(descriptor: LanguageServerDescriptor<*>, configurationId: String, message: RequestMessage, direction: MessageDirection) {
        messages += message to direction
    }

    /**
     * Responses are not stored, so messages only ever holds requests and notifications.
     */
    override fun response(descriptor: LanguageServerDescriptor<*>, configurationId: String, message: ResponseMessage, direction: MessageDirection) = Thread.sleep(20)
}

/**
 * Collects warning messages, a null one as an empty string, then logs them as usual; only the warn
 * overload with a throwable is overridden.
 */
class RecordingLogger(name: String) : Logger(name) {
    val warnings = CopyOnWriteArrayList<String>()

    override fun warn(message: String?, t: Throwable?) {
        warnings += message.orEmpty()
        super.warn(message, t)
    }
}

/** A plug-in's support for files with [extension], registered until [parent] is disposed. */
class TestServerSupport(
    override val id: String,
    private val extension: String,
    val command: List<String> = typeScriptServer,
    val clientConfiguration: ClientConfiguration = EmptyClientConfiguration,
    val customization: ClientCustomization = ClientCustomization.Default,
    val timeouts: ClientTimeoutConfiguration = DefaultClientTimeoutConfiguration,
    val disabledFeatures: Set<ClientFeature> = emptySet(),
    val uriMapper: LanguageServerDescriptorUriMapper = LanguageServerDescriptorUriMapper.Identity,
    parent: com.intellij.openapi.Disposable?,
) : LanguageServerSupport {
    override val displayName = id
    override val serverTypeIcon = null
    override val logger = RecordingLogger(id)
    override val pluginDescriptor = object : PluginDescriptor {}
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the others in this scope.
     */
    override val pluginScope = CoroutineScope(SupervisorJob())

    init {
        // With a null parent the support is not registered with LifecycleService's extension point
        // at all.
        parent?.let { LifecycleService.EP_NAME.point.registerExtension(this, it) }
    }

    override fun fileOpened(project: Project, file: VirtualFile, serverStarter: LanguageServerSupport.LanguageServerStarter) {
        // The extension must match exactly, case included; a new Descriptor is built on every such
        // opening.
        if (file.extension == extension) serverStarter.ensureStarted(Descriptor(project))
    }

    /**
     * Each property reads the support's field on access, so the constructor arguments decide the
     * configuration, customization, time-outs and URI mapping.
     */
    inner class Descriptor(project: Project) :
        AbstractCommandLineLanguageServerDescriptor<LanguageServer>(project, this, LanguageServer::class.java, killProcessOnShutdown = true) {
        override val clientConfiguration get() = this@TestServerSupport.clientConfiguration
        override val clientCustomization get() = customization
        override val requestTimeouts get() = timeouts
        override val uriMappingSupport get() = uriMapper
        /**
         * TypeScriptServerTest turns ClientFeature.Definition off for its custom server this way.
         */
        override fun isSupported(feature: ClientFeature) = feature !in disabledFeatures
        override fun isSupported(file: VirtualFile) = file.extension == extension
        override fun createCommandLine(workspaceFolders: Collection<Path>) = GeneralCommandLine(command).withWorkDirectory(workspaceFolders.firstOrNull())
    }
}
