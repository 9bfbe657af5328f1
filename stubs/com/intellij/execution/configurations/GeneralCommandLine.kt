// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.execution.configurations

import java.nio.charset.Charset
import java.nio.file.Path

class GeneralCommandLine(val command: List<String>) {
    constructor(vararg command: String) : this(command.toList())

    var workDirectory: Path? = null
        private set
    var charset: Charset = Charsets.UTF_8
        private set

    fun withWorkDirectory(path: Path?): GeneralCommandLine = apply { workDirectory = path }
    fun withCharset(charset: Charset): GeneralCommandLine = apply { this.charset = charset }

    fun createProcess(): Process = ProcessBuilder(command).apply { workDirectory?.let { directory(it.toFile()) } }.start()
}
