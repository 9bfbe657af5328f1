package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

open class ClientNavigationSupport {
    /** The icon of [file] in navigation lists: its file type's icon. */
    open fun fileIcon(project: Project, file: VirtualFile): Icon? = file.fileType.icon

    object Default : ClientNavigationSupport()
}
