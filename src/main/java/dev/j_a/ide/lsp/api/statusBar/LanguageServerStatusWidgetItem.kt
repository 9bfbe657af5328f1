package dev.j_a.ide.lsp.api.statusBar

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerSupport

/**
 * The entry of one language server in the status bar.
 */
open class LanguageServerStatusWidgetItem(
    val project: Project,
    val serverSupport: LanguageServerSupport,
    val status: LanguageServerStatus,
    val configuration: LanguageServerConfiguration<*>?,
    val currentFile: VirtualFile?,
)
