package dev.j_a.ide.lsp.api.uri

import com.intellij.openapi.vfs.VirtualFile

/**
 * A server's view of the project: the workspace folders that it was started with.
 */
interface LanguageServerWorkspaceFolderProvider {
    val workspaceFolders: Collection<VirtualFile>
}
