// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

object WriteCommandAction {
    private val writeLock = Any()

    @JvmStatic
    fun runWriteCommandAction(project: Project?, runnable: Runnable) = synchronized(writeLock) { runnable.run() }
}
