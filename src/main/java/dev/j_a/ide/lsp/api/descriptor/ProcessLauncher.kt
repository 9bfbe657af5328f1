package dev.j_a.ide.lsp.api.descriptor

import com.intellij.execution.process.OSProcessHandler
import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint

/**
 * The [launcher] of a server that runs as [process]: listening starts the reading of the process's output,
 * and [shutdown] runs [onShutdown] once.
 */
class ProcessLauncher<T>(
    private val process: OSProcessHandler,
    private val launcher: Launcher<T>,
    private val onShutdown: () -> Unit
) : ShutdownAwareLauncher<T> {
    private val isShutdown = AtomicBoolean()

    override fun startListening(): Future<Void> = launcher.startListening().also { process.startNotify() }

    override fun getRemoteProxy(): T = launcher.remoteProxy

    override fun getRemoteEndpoint(): RemoteEndpoint = launcher.remoteEndpoint

    override fun shutdown() {
        if (isShutdown.compareAndSet(false, true)) onShutdown()
    }
}
