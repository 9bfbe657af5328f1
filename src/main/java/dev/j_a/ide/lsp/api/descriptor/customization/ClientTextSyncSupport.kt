/*
 * Per-file switch for open/close notifications; the default allows every file.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

open class ClientTextSyncSupport {
    open fun isOpenCloseSupported(file: com.intellij.openapi.vfs.VirtualFile) = true
    object Default : ClientTextSyncSupport()
}
