package dev.j_a.ide.lsp.lifecycle

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Hands each file that opens in an editor to the project's [LifecycleService].
 */
class LanguageServerFileOpenedListener(private val project: Project) : FileEditorManagerListener {
    override fun fileOpened(source: FileEditorManager, file: VirtualFile) = LifecycleService.getInstance(project).fileOpened(file)
}
