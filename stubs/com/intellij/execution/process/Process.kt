// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.execution.process

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.util.Key
import java.io.OutputStream
import java.io.Reader
import java.nio.charset.Charset
import java.util.concurrent.CopyOnWriteArrayList

class ProcessOutputType private constructor(name: String) : Key<Any>(name) {
    companion object {
        @JvmField
        val STDOUT = ProcessOutputType("stdout")

        @JvmField
        val STDERR = ProcessOutputType("stderr")
    }
}

/**
 * Unlike the platform's ProcessEvent, this one carries no process handler, only the text or the
 * exit code.
 */
class ProcessEvent(val text: String? = null, val exitCode: Int = 0)

interface ProcessListener {
    fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {}
    fun processTerminated(event: ProcessEvent) {}
}

abstract class ProcessHandler {
    protected val listeners = CopyOnWriteArrayList<ProcessListener>()

    fun addProcessListener(listener: ProcessListener) {
        listeners.add(listener)
    }

    fun removeProcessListener(listener: ProcessListener) {
        listeners.remove(listener)
    }

    abstract val isProcessTerminated: Boolean
    abstract val processInput: OutputStream?
    abstract fun startNotify()
    abstract fun destroyProcess()
}

/**
 * Runs the command line's process. After [startNotify], its stdout and stderr are read as text in [charset]
 * and handed to the listeners, and its end is reported with the exit code once both streams are read.
 */
open class OSProcessHandler(commandLine: GeneralCommandLine) : ProcessHandler() {
    protected val process: Process = commandLine.createProcess()
    val charset: Charset? = commandLine.charset

    override val processInput: OutputStream get() = process.outputStream
    override val isProcessTerminated: Boolean get() = !process.isAlive

    /**
     * Listeners get no startNotified call here, unlike the platform's handler, which reports the
     * start to each listener.
     */
    override fun startNotify() {
        val readers = listOf(
            reader(process.inputStream.reader(charset!!), ProcessOutputType.STDOUT),
            reader(process.errorStream.reader(charset), ProcessOutputType.STDERR)
        )
        thread("process waiter") {
            val exitCode = process.waitFor()
            readers.forEach { it.join() }
            listeners.forEach { it.processTerminated(ProcessEvent(exitCode = exitCode)) }
        }
    }

    private fun reader(reader: Reader, type: ProcessOutputType) = thread("process $type reader") {
        val buffer = CharArray(8192)
        reader.use {
            while (true) {
                val count = try { it.read(buffer) } catch (e: java.io.IOException) { -1 }
                if (count < 0) break
                val event = ProcessEvent(String(buffer, 0, count))
                listeners.forEach { listener -> listener.onTextAvailable(event, type) }
            }
        }
    }

    private fun thread(name: String, block: () -> Unit) = Thread(block, name).apply { isDaemon = true; start() }

    override fun destroyProcess() {
        process.destroy()
    }
}
