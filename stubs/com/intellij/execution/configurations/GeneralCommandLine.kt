// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.execution.configurations

import java.nio.charset.Charset
import java.nio.file.Path

class GeneralCommandLine(val command: List<String>) {
    constructor(vararg command: String) : this(command.toList())

    var workDirectory: Path? = null
        private set
    val charset: Charset = Charsets.UTF_8

    fun withWorkDirectory(path: Path?): GeneralCommandLine = apply { workDirectory = path }

    fun createProcess(): Process = ProcessBuilder(command).apply { workDirectory?.let { directory(it.toFile()) } }.start()
}
