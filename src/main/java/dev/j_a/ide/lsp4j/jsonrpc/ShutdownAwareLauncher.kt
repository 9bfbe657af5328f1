package dev.j_a.ide.lsp4j.jsonrpc

import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.jsonrpc.messages.Message
import org.eclipse.lsp4j.jsonrpc.messages.NotificationMessage
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage

/**
 * A [Launcher] that also ends the connection and what it runs on.
 */
interface ShutdownAwareLauncher<T> : Launcher<T> {
    /**
     * Goes further than a plain `Launcher`, which has no way to end its own connection.
     */
    fun shutdown()
}

/**
 * The kind of [message] with its method or id, as a prefix for the message's log line.
 */
fun getDirectionString(message: Message): String = when (message) {
    is RequestMessage -> "request ${message.method} #${message.id}"
    is NotificationMessage -> "notification ${message.method}"
    is ResponseMessage -> "response #${message.id}"
    else -> ""
}
