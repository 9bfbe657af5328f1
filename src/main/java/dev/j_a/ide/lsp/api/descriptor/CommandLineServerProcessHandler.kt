package dev.j_a.ide.lsp.api.descriptor

import com.intellij.execution.KillableProcess
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler

/**
 * The process of a command-line language server; it can be killed when it does not end on shutdown.
 */
open class CommandLineServerProcessHandler(commandLine: GeneralCommandLine) : OSProcessHandler(commandLine), KillableProcess {
    override fun canKillProcess(): Boolean = true

    override fun killProcess() {
        process.destroyForcibly()
    }
}
