package dev.j_a.ide.lsp.api.descriptor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The workspace folders that a server is started with, and that it is told when it asks.
 */
interface WorkspaceFolderProvider {
    /** Whether the folders change with the content roots of the project. */
    val dependsOnContentRoots: Boolean

    suspend fun findWorkspaceFolders(project: Project): Collection<VirtualFile>
}
