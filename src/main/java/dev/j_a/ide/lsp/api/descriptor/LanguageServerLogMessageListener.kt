package dev.j_a.ide.lsp.api.descriptor

import com.intellij.util.messages.Topic
import dev.j_a.ide.lsp.UniquePluginId
import kotlin.jvm.JvmField
import org.eclipse.lsp4j.LogTraceParams
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType

/**
 * Listen for `window/logMessage`, `window/trace/message`, and other log events associated with the server.
 *
 * By default, all log callbacks do nothing.
 */
interface LanguageServerLogMessageListener {
  /**
   * A default callback for processing the log message.
   *
   * @param message is the message from server.
   */
  fun logMessage(message: MessageParams) = when (message.type) {
    // Exhaustive over MessageType, so this when compiles as an expression without an else branch.
    MessageType.Error -> logError(message.message)
    MessageType.Warning -> logWarning(message.message)
    MessageType.Info -> logInfo(message.message)
    // The protocol's Log type is routed to the debug level.
    MessageType.Log -> logDebug(message.message)
  }

  /**
   * All level callbacks are no-ops, so implementers override only the levels they care about.
   */
  fun logError(message: String) {}
  fun logWarning(message: String) {}
  fun logInfo(message: String) {}
  fun logDebug(message: String) {}

  /**
   * A callback called when a log trace message was sent by the server.
   *
   * @param message is the trace message from the server.
   */
  fun logTraceMessage(message: LogTraceParams) {}

  companion object {
    /**
     * Project-level topic: subscribe on the project's message bus, not the application bus.
     */
    @Topic.ProjectLevel
    @JvmField
    val TOPIC: Topic<LanguageServerLogMessageListener> =
      Topic.create(UniquePluginId.create("dev.j_a.lsp.logMessageListener"), LanguageServerLogMessageListener::class.java)
  }
}
