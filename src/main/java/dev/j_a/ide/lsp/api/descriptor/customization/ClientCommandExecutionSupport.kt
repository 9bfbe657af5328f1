package dev.j_a.ide.lsp.api.descriptor.customization

open class ClientCommandExecutionSupport {
    /**
     * Whether a command that the server does not list in its `executeCommandProvider` is refused instead of sent.
     */
    open fun isUnsupportedCommandRejected(command: String): Boolean = true

    object Default : ClientCommandExecutionSupport()
}
