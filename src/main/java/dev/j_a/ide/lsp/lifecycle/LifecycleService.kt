/*
 * Starts a project's language servers as its files open, and stops them all when the service is
 * disposed. fileOpened walks the registered LanguageServerSupport extensions on an IO coroutine.
 * Each extension is prepared once per project and is then given the file, with this service as its
 * starter. ensureStarted keeps at most one LanguageServerConfiguration per descriptor and starts
 * it on creation. Once every extension has run, the file goes to every configuration. All of this
 * work runs in one supervisor scope, which dispose cancels only after every configuration has
 * stopped.
 */
package dev.j_a.ide.lsp.lifecycle

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.statusBar.LanguageServerStatus
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Starts the language servers of a project when its files open, and shuts them down when it closes.
 */
@Service(Service.Level.PROJECT)
class LifecycleService(private val project: Project) : LanguageServerSupport.LanguageServerStarter, Disposable {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val configurations = ConcurrentHashMap<LanguageServerDescriptor<*>, LanguageServerConfiguration<*>>()
    private val prepared = ConcurrentHashMap<LanguageServerSupport, Deferred<Unit>>()

    /** The configurations whose server is running. */
    val runningConfigurations: List<LanguageServerConfiguration<*>>
        get() = configurations.values.filter { it.status == LanguageServerStatus.Running }

    override fun ensureStarted(serverDescriptor: LanguageServerDescriptor<*>) {
        // The mapping function runs atomically, so concurrent calls for one descriptor create and
        // start a single configuration. Because start() runs inside it, other updates to the map
        // may wait until start() returns.
        configurations.computeIfAbsent(serverDescriptor) { create(it).apply { start() } }
    }

    private fun <T : LanguageServer> create(descriptor: LanguageServerDescriptor<T>) = LanguageServerConfiguration(project, descriptor, scope)

    /**
     * Hands the opened [file] to each [LanguageServerSupport], prepared once for the project, and opens it in the running servers.
     */
    fun fileOpened(file: VirtualFile) {
        scope.launch(Dispatchers.IO) {
            for (support in EP_NAME.extensionList) {
                try {
                    // The Deferred is kept, so prepare runs once per support and later files await
                    // the same result. A prepare that threw stays failed in the map, so each later
                    // file rethrows that error here and logs it again.
                    prepared.computeIfAbsent(support) { scope.async { support.prepare(project) } }.await()
                    support.fileOpened(project, file, this@LifecycleService)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that closing the project ends the loop instead
                    // of being logged as a failed support.
                    throw e
                } catch (e: Exception) {
                    support.logger.warn("${support.id} failed to handle ${file.name}: ${e.message}", e)
                }
            }
            // This runs after the loop, so configurations that the supports started for this very
            // file also receive it.
            configurations.values.forEach { it.openFile(file) }
        }
    }

    override fun dispose() {
        runBlocking {
            // Each stop runs in its own child of runBlocking, so the stops run concurrently, yet
            // runBlocking returns only after all of them finish.
            configurations.values.map { launch { it.stop() } }
        }
        configurations.clear()
        // The scope is cancelled only after every stop has returned. This ends any fileOpened job
        // still running.
        scope.cancel()
    }

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName.create<LanguageServerSupport>("dev.j_a.lsp.languageServerSupport")

        @JvmStatic
        fun getInstance(project: Project): LifecycleService = project.service()

        /** The scope of the project's language servers: it ends when the project closes; a failing child does not end it. */
        @JvmStatic
        fun projectScope(project: Project): CoroutineScope = getInstance(project).scope
    }
}
