// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project

/** No dialogs in a headless run: a dialog is printed. */
object Messages {
    @JvmStatic
    fun showErrorDialog(project: Project?, message: String, title: String) = println("[$title] $message")
}
