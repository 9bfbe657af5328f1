package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

open class ClientGoToDeclarationSupport {
    /**
     * Determines whether it is appropriate to show the "Go to declaration" action within the specified [file].
     *
     * @param project The current [Project] instance.
     * @param actionPlace An identifier specifying the context or source of the action request,
     *                    such as a toolbar or context menu.
     * @param file The [VirtualFile] instance representing the file in which the action could be launched.
     * @return `true` if the "Go to declaration" action should be visible, `false` otherwise.
     */
    open fun isActionVisible(project: Project, actionPlace: String, file: VirtualFile): Boolean = true

    /**
     * Shared instance that keeps the action visible in every file and place.
     */
    object Default : ClientGoToDeclarationSupport()
}
