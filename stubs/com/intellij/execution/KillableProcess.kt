// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.execution

interface KillableProcess {
    fun canKillProcess(): Boolean
    fun killProcess()
}
