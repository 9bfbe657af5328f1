/*
 * Workspace folder provider that always returns an empty list and does not depend on content
 * roots.
 */
package dev.j_a.ide.lsp.api.descriptor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

data object EmptyWorkspaceFolders : WorkspaceFolderProvider {
    override val dependsOnContentRoots: Boolean get() = false
    override suspend fun findWorkspaceFolders(project: Project): Collection<VirtualFile> = emptyList()
}
