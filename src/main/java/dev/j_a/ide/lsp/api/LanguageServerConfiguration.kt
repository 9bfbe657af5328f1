/*
 * Owns one server session from launch to shutdown. start runs launchServer on an IO coroutine: it
 * creates the launcher, sends initialize and initialized, listens for settings changes, and then
 * opens each editor file. Requests that arrive meanwhile wait for that job in awaitServer.
 * openedFiles holds the last document version sent for each file opened in the server. The session
 * ends either through serverTerminated, when the process exits by itself, or through stop, which
 * sends shutdown and exit and cancels the scope.
 */
package dev.j_a.ide.lsp.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.descriptor.ClientConfiguration
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.api.statusBar.LanguageServerStatus
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.api.uri.LanguageServerWorkspaceFolderProvider
import dev.j_a.ide.lsp.kotlin.services.DefaultLanguageClient
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import org.eclipse.lsp4j.ClientInfo
import org.eclipse.lsp4j.DidChangeConfigurationParams
import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.InitializedParams
import org.eclipse.lsp4j.TextDocumentContentChangeEvent
import org.eclipse.lsp4j.TextDocumentItem
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler
import org.eclipse.lsp4j.services.LanguageServer

/**
 * One running language server of a project, started for a [descriptor]. Equal descriptors share one configuration.
 *
 * Its modification count changes when the server (re)starts and when the client's settings change.
 */
class LanguageServerConfiguration<T : LanguageServer> internal constructor(
    val project: Project,
    val descriptor: LanguageServerDescriptor<T>,
    parentScope: CoroutineScope,
) : UserDataHolderBase(), ModificationTracker, LanguageServerWorkspaceFolderProvider {
    /**
     * The counter is shared by every configuration loaded by this class loader, so ids look like
     * `typescript-3` and are never reused.
     */
    val id = LanguageServerConfigurationId("${descriptor.serverSupport.id}-${counter.incrementAndGet()}")
    val logger: Logger get() = descriptor.serverSupport.logger

    /** LSP4J's Gson, configured by the descriptor. */
    val gson: Gson by lazy { MessageJsonHandler(emptyMap()) { descriptor.configureGson(it) }.gson }

    @Volatile
    var status = LanguageServerStatus.Stopped
        private set

    @Volatile
    var serverCapabilities: org.eclipse.lsp4j.ServerCapabilities? = null
        private set

    @Volatile
    override var workspaceFolders: Collection<VirtualFile> = emptyList()
        private set

    /**
     * A child of the parent job, so cancelling the parent also cancels this scope. The
     * SupervisorJob keeps one failed request from cancelling the others.
     */
    private val scope = CoroutineScope(parentScope.coroutineContext + SupervisorJob(parentScope.coroutineContext.job))
    private val modificationCount = AtomicLong()
    /**
     * Each value is the version last sent for that file: 1 at didOpen, then one higher for each
     * change.
     */
    private val openedFiles = ConcurrentHashMap<VirtualFile, AtomicInteger>()
    /**
     * Owns the client-configuration listener and is disposed in stop.
     */
    private val disposable = Disposer.newDisposable()
    private var startJob: Job? = null

    @Volatile
    private var launcher: ShutdownAwareLauncher<T>? = null
    /**
     * Completes when message reading ends; stop waits up to 5 s for it.
     */
    private var listening: Future<Void>? = null

    @Volatile
    private var server: SuspendingLanguageServer? = null

    /**
     * Raised on each launch and each settings change, so a cache keyed on this count is dropped
     * when either happens.
     */
    override fun getModificationCount(): Long = modificationCount.get()

    /**
     * toNioPath throws for files that are not on the local file system.
     */
    fun uriFromClient(file: VirtualFile): DocumentUri = DocumentUri(file.toNioPath().toUri().toString(), this)

    fun uriFromServer(uri: String): DocumentUri = DocumentUri(descriptor.uriMappingSupport.fromServerUri(uri, this), this)

    fun findFile(uri: DocumentUri): VirtualFile? = descriptor.fileSupport.findFile(uri, this)

    suspend fun findFileAsync(uri: DocumentUri): VirtualFile? = descriptor.fileSupport.findFileAsync(uri, this)

    /**
     * The [feature]'s value in the capabilities of the running server, or [defaultValue] where it has none.
     */
    fun <V> getValueIfSupported(uri: DocumentUri?, feature: ServerFeature<V>, defaultValue: V): V =
        serverCapabilities?.let(feature.valueOf) ?: defaultValue

    /**
     * Sends requests to the server without waiting. Its [block] runs once the server is initialized.
     */
    fun sendRequest(block: suspend (server: SuspendingLanguageServer) -> Unit): Job = scope.launch {
        // Nothing is sent when the start failed or the server was stopped.
        val server = awaitServer() ?: return@launch
        try {
            block(server)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being logged as a failed
            // request.
            throw e
        } catch (e: Exception) {
            logger.warn("Request to ${descriptor} failed: ${e.message}", e)
        }
    }

    /**
     * Sends requests to the server and returns the result of [block], or null if the server is not running or the request failed.
     */
    suspend fun <R> sendRequestAsync(block: suspend (server: SuspendingLanguageServer) -> R): R? {
        val server = awaitServer() ?: return null
        return try {
            block(server)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.warn("Request to ${descriptor} failed: ${e.message}", e)
            // A failed request also returns null, so callers cannot tell it apart from a server
            // that is not running.
            null
        }
    }

    private suspend fun awaitServer(): SuspendingLanguageServer? {
        // The join returns whether startup succeeded, failed or was cancelled. server is set only
        // at the end of a successful launchServer. Before start there is no job, and this returns
        // immediately.
        startJob?.join()
        return server
    }

    internal fun start() {
        // Set before the coroutine runs, so the status shows the pending start at once.
        status = LanguageServerStatus.Starting
        startJob = scope.launch(Dispatchers.IO) {
            try {
                launchServer()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.warn("Failed to start ${descriptor}: ${e.message}", e)
                status = LanguageServerStatus.Failed
                // Ends the connection if the launcher was created before the failure; when the
                // failure came earlier, launcher is null and nothing happens.
                launcher?.shutdown()
            }
        }
    }

    private suspend fun launchServer() {
        modificationCount.incrementAndGet()
        descriptor.prepareForLaunch()
        val folders = descriptor.workspaceFolders.findWorkspaceFolders(project)
        workspaceFolders = folders
        val capabilities = ClientFeature.createCapabilities(descriptor)
        // The descriptor customizes the capabilities after ClientFeature has left out the features
        // it switched off.
        descriptor.customize(capabilities)

        val clientScope = CoroutineScope(scope.coroutineContext + SupervisorJob(scope.coroutineContext.job))
        // A single-thread view of the IO dispatcher, so client-side handling runs one task at a
        // time.
        val client = descriptor.createLanguageClient(capabilities, clientScope, Dispatchers.IO.limitedParallelism(1)) { DefaultLanguageClient(this) }
        // When the launcher shuts down, the client scope is cancelled. When the process exits,
        // serverTerminated receives the exit code and the last stderr text.
        val launcher = descriptor.createServerLauncher(id.id, client, folders.map { it.toNioPath() }, { clientScope.cancel() }, ::serverTerminated)
        this.launcher = launcher
        // Reading must start before initialize, because its reply arrives through the reader.
        listening = launcher.startListening()

        val server = SuspendingLanguageServer(this, launcher.remoteProxy)
        val params = InitializeParams().apply {
            processId = ProcessHandle.current().pid().toInt()
            clientInfo = ClientInfo("IntelliJ LSP client")
            this.capabilities = capabilities
            workspaceFolders = folders.map { WorkspaceFolder(uriFromClient(it).getServerUri(), it.name) }
        }
        descriptor.customize(params)
        // LSP order: the initialize reply and the stored capabilities come first, then the
        // initialized notification, and only then anything else.
        serverCapabilities = server.initialize(params).capabilities
        launcher.remoteProxy.initialized(InitializedParams())
        descriptor.clientConfiguration.addConfigurationListener(disposable, object : ClientConfiguration.Listener {
            override fun afterConfigurationChanged(changedSettings: Any?) = configurationChanged(changedSettings)
        })

        // Assigned only after the handshake. Until then, openFile returns early and no request can
        // see a half-initialized server.
        this.server = server
        // Files that were opened before the server was running get their didOpen here.
        FileEditorManager.getInstance(project).openFiles.forEach(::openFile)
        status = LanguageServerStatus.Running
        logger.info("Started ${descriptor}")
    }

    /**
     * Opens the [file] in the running server, once, if the descriptor handles it.
     */
    internal fun openFile(file: VirtualFile) {
        val remote = launcher?.remoteProxy
        if (server == null || remote == null) return
        if (!descriptor.isSupported(file) || !descriptor.clientCustomization.textSyncSupport.isOpenCloseSupported(file)) return
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return
        // putIfAbsent makes the open happen once per file; version 1 matches the version in the
        // TextDocumentItem below.
        if (openedFiles.putIfAbsent(file, AtomicInteger(1)) != null) return
        val item = TextDocumentItem(uriFromClient(file).getServerUri(), descriptor.getLanguageId(file), 1, document.text)
        remote.textDocumentService.didOpen(DidOpenTextDocumentParams(item))
    }

    /**
     * Sends the whole new [text] of the [file] to the server, if it is open there.
     */
    internal fun documentChanged(file: VirtualFile, text: String) {
        // Files never opened in the server are skipped. The first change after an open sends
        // version 2.
        val version = openedFiles[file]?.incrementAndGet() ?: return
        val document = VersionedTextDocumentIdentifier(uriFromClient(file).getServerUri(), version)
        // A single change event without a range stands for the whole text.
        launcher?.remoteProxy?.textDocumentService?.didChange(DidChangeTextDocumentParams(document, listOf(TextDocumentContentChangeEvent(text))))
    }

    private fun configurationChanged(changedSettings: Any?) {
        modificationCount.incrementAndGet()
        // A null change is sent as an empty JSON object.
        launcher?.remoteProxy?.workspaceService?.didChangeConfiguration(DidChangeConfigurationParams(changedSettings ?: JsonObject()))
    }

    private fun serverTerminated(exitCode: Int, lastStderrOutput: String) {
        // Stopped means stop() has already begun, so the exit is expected and nothing else is
        // done.
        if (status == LanguageServerStatus.Stopped) return
        status = LanguageServerStatus.Failed
        logger.warn("Language server ${descriptor} exited with code $exitCode: $lastStderrOutput")
        server = null
        // Cancels a startup that is still waiting for the server, such as one waiting on
        // initialize.
        startJob?.cancel()
        launcher?.shutdown()
    }

    /**
     * Sends `shutdown` and `exit`, then ends the connection and the server's process.
     */
    internal suspend fun stop() {
        // Waits for the start job to end first, so it cannot set server after it has been cleared
        // here.
        startJob?.cancelAndJoin()
        val server = server
        // Set before shutdown, so the process exit that follows is ignored by serverTerminated.
        status = LanguageServerStatus.Stopped
        this.server = null
        if (server != null) {
            try {
                server.shutdown()
                launcher?.remoteProxy?.exit()
                // the server ends by itself after `exit`, and its output with it
                runInterruptible(Dispatchers.IO) { listening?.get(5, TimeUnit.SECONDS) }
            } catch (e: Exception) {
                // Errors and timeouts are only logged; the cleanup below still runs.
                logger.warn("Shutdown of ${descriptor} failed: ${e.message}")
            }
        }
        launcher?.shutdown()
        Disposer.dispose(disposable)
        // Cancels the client scope and every pending request along with this scope.
        scope.cancel()
    }

    override fun toString(): String = "LanguageServerConfiguration($id)"

    private companion object {
        val counter = AtomicInteger()
    }
}
