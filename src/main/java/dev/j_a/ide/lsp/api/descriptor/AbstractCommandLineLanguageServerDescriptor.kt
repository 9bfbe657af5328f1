/*
 * Starts a language server as an external process and connects an LSP4J launcher to it, with
 * subclasses supplying only the command line. createServerLauncher starts the process handler and
 * attaches a listener that writes process output into an in-memory pipe, which the launcher reads
 * as its input. Messages to the server go straight to the process's stdin. A second listener keeps
 * recent stderr text for the termination callback. The returned launcher's shutdown action closes
 * the pipe, detaches both listeners, runs the client shutdown, stops a still-running process and
 * finally shuts down the client executor, in that order.
 */
package dev.j_a.ide.lsp.api.descriptor

import com.intellij.execution.KillableProcess
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.util.concurrency.AppExecutorUtil
import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.util.LimitedStringBuilder
import dev.j_a.ide.lsp4j.RunSafely
import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.Channels
import java.nio.channels.Pipe
import java.nio.charset.StandardCharsets
import java.nio.file.Path
import java.util.concurrent.ExecutorService
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.launch.LSPLauncher
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.LanguageServer

/**
 * When killProcessOnShutdown is true and the handler can be killed, shutdown kills the process
 * instead of destroying it.
 */
abstract class AbstractCommandLineLanguageServerDescriptor<T : LanguageServer>(
    project: Project,
    serverSupport: LanguageServerSupport,
    serverType: Class<T>,
    private val killProcessOnShutdown: Boolean = false
) : LanguageServerDescriptor<T>(project, serverSupport, serverType) {
    abstract fun createCommandLine(workspaceFolders: Collection<Path>): GeneralCommandLine
    /**
     * Wraps the result of createCommandLine by default; override to build a different handler from
     * the same folders.
     */
    open fun createServerProcess(workspaceFolders: Collection<Path>): OSProcessHandler =
        CommandLineServerProcessHandler(createCommandLine(workspaceFolders))

    /**
     * A bounded pool of size one handles incoming client-side work one task at a time; the pool
     * name carries the server support id.
     */
    protected open fun createClientExecutor(): ExecutorService = AppExecutorUtil.createBoundedApplicationPoolExecutor("LSP command line client executor for ${serverSupport.id}", 1)
    /**
     * Called after the defaults are set and before create(), so settings made here replace those
     * defaults.
     */
    protected open fun configureServerLauncher(builder: Launcher.Builder<T>) = Unit

    final override fun createServerLauncher(
        configurationId: String,
        client: LanguageClient,
        workspaceFolders: Collection<Path>,
        clientShutdown: Runnable,
        onServerProcessTermination: (exitCode: Int, lastStderrOutput: String) -> Unit
    ): ShutdownAwareLauncher<T> {
        // The server's output is piped by a process listener into the stream read by the launcher
        val serverToClient = Pipe.open()
        // Bytes written by the piping listener to the sink become readable from the source stream
        // handed to the launcher.
        val serverOutputStream: OutputStream = Channels.newOutputStream(serverToClient.sink())
        val serverInputStream: InputStream = Channels.newInputStream(serverToClient.source())

        val process: OSProcessHandler = createServerProcess(workspaceFolders)

        // Falls back to UTF-8 when the process handler reports no charset.
        val pipingProcessListener: ProcessListener = ServerOutputStreamProcessListener(serverOutputStream, process.charset ?: StandardCharsets.UTF_8)
        process.addProcessListener(pipingProcessListener)

        // Keeps stderr text so the termination callback can report what the server printed before
        // it exited.
        val terminationListener: ProcessListener = ProcessTerminationListener(project, onServerProcessTermination)
        process.addProcessListener(terminationListener)

        val executor: ExecutorService = createClientExecutor()
        val builder: Launcher.Builder<T> = LSPLauncher.Builder<T>()
            .setClassLoader(javaClass.classLoader)
            .setLocalService(client)
            .setRemoteInterface(serverType)
            .setInput(serverInputStream)
            .setOutput(process.processInput)
            .setExecutorService(executor)
            .configureGson(::configureGson)
            .wrapMessages { LanguageServerMessageListenerAdapter(project, this, configurationId, it) }

        // Skipping this hook's changes is not possible because the builder is created only
        // afterwards.
        configureServerLauncher(builder)
        val launcher: Launcher<T> = builder.create()

        // The trailing lambda is the shutdown action; each step runs in runSafely so a failing
        // step does not stop the later ones.
        return ProcessLauncher(process, launcher) {
            RunSafely.runSafely { serverOutputStream.close() }
            RunSafely.runSafely { serverInputStream.close() }
            RunSafely.runSafely { process.removeProcessListener(pipingProcessListener) }
            RunSafely.runSafely { process.removeProcessListener(terminationListener) }
            RunSafely.runSafely { clientShutdown.run() }
            // Only a live process is stopped; an exited one needs no kill or destroy.
            if (!process.isProcessTerminated) {
                RunSafely.runSafely {
                    if (killProcessOnShutdown && process is KillableProcess && process.canKillProcess())
                        process.killProcess()
                    else
                        process.destroyProcess()
                }
            }
            // The executor is shut down last, after the client shutdown and process stop have run.
            RunSafely.runSafely { executor.shutdown() }
        }
    }

    private class ProcessTerminationListener(
        private val project: Project,
        private val terminationCallback: (exitCode: Int, lastStderrOutput: String) -> Unit
    ) : ProcessListener {
        /**
         * Collects stderr text; how much is retained is decided by LimitedStringBuilder.
         */
        private var lastStderrOutput = LimitedStringBuilder()

        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
            if (outputType == ProcessOutputType.STDERR)
                lastStderrOutput.append(event.text)
        }

        override fun processTerminated(event: ProcessEvent) {
            // No callback is made once the project is disposed.
            if (project.isDisposed) return
            terminationCallback(event.exitCode, lastStderrOutput.toString())
        }
    }
}
