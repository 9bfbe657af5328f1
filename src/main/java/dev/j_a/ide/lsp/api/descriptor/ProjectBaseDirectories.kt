/*
 * Uses the project's guessed base directory as the only workspace folder, or none when it cannot
 * be guessed. The folders are marked as depending on content roots.
 */
package dev.j_a.ide.lsp.api.descriptor

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile

/**
 * The project's base directory as the one workspace folder.
 */
data object ProjectBaseDirectories : WorkspaceFolderProvider {
    override val dependsOnContentRoots: Boolean get() = true
    override suspend fun findWorkspaceFolders(project: Project): Collection<VirtualFile> = listOfNotNull(project.guessProjectDir())
}
