package dev.j_a.ide.lsp.api.descriptor

import com.intellij.openapi.project.Project
import com.intellij.util.ReflectionUtil
import dev.j_a.ide.lsp.api.descriptor.LanguageServerMessageListener.MessageDirection
import dev.j_a.ide.lsp4j.jsonrpc.getDirectionString
import org.eclipse.lsp4j.jsonrpc.MessageConsumer
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint
import org.eclipse.lsp4j.jsonrpc.TracingMessageConsumer
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageConsumer
import org.eclipse.lsp4j.jsonrpc.messages.Message
import org.eclipse.lsp4j.jsonrpc.messages.NotificationMessage
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage
import org.eclipse.lsp4j.jsonrpc.validation.ReflectiveMessageValidator

/**
 * Publishes events from the client and server into an IntelliJ MessageBus.
 *
 * @param project is an IntelliJ project this message bus reference resolves against in order to publish
 *         server messages appropriately.
 * @param descriptor is the [LanguageServerDescriptor] that just sent the message
 * @param delegate is the [MessageConsumer] actually receiving the message. This value is used
 *         to identify the direction of the message; client to server, or server to client
 */
class LanguageServerMessageListenerAdapter(
  private val project: Project,
  private val descriptor: LanguageServerDescriptor<*>,
  private val configurationId: String,
  private val delegate: MessageConsumer
) : MessageConsumer {
  /**
   * Lazy, so the bus is looked up on the first message that passes the disposal check, not at
   * construction time.
   */
  private val publisher by lazy { project.messageBus.syncPublisher(LanguageServerMessageListener.TOPIC) }

  override fun consume(message: Message) {
    // The finally block always forwards the message to the delegate, even after disposal, a
    // throwing listener or an unknown message type.
    try {
      if (project.isDisposed) {
        return
      }

      // The check avoids building the message string when debug logging is off.
      if (descriptor.serverSupport.logger.isDebugEnabled) {
        descriptor.serverSupport.logger.debug((getDirectionString(message) + " " + message).trim())
      }

      // Resolved again for every message, including reflective unwrapping of wrapper consumers.
      val direction = messageDirection(delegate)
      // Any other Message subclass throws after the delegate has still received it.
      when (message) {
        is NotificationMessage -> publisher.notification(descriptor, configurationId, message, direction)
        is RequestMessage -> publisher.request(descriptor, configurationId, message, direction)
        is ResponseMessage -> publisher.response(descriptor, configurationId, message, direction)
        else -> throw IllegalStateException("Unexpected message type ${message::class.java.simpleName}")
      }
    } finally {
      delegate.consume(message)
    }
  }

  /**
   * Obtain the direction of the message by unwrapping the `delegate` consumer.
   *
   * The consumers are traced to determine if the [delegate] is attached to a remote endpoint, or a stream
   * consumer.
   */
  private fun messageDirection(delegate: MessageConsumer): MessageDirection {
    // RemoteEndpoint handles incoming messages (server to client); StreamMessageConsumer writes
    // outgoing ones (client to server).
    return when (delegate) {
      is RemoteEndpoint -> MessageDirection.ServerToClient
      is StreamMessageConsumer -> MessageDirection.ClientToServer
      is TracingMessageConsumer -> {
        // Reads a private lsp4j field by name, so renaming that field in the library yields
        // UnknownDirection.
        val field =
          ReflectionUtil.getField(
            TracingMessageConsumer::class.java,
            delegate,
            MessageConsumer::class.java,
            "messageConsumer"
          )
        // Recurses until it reaches an endpoint or a stream, however many wrappers are nested.
        field?.let { messageDirection(it) } ?: MessageDirection.UnknownDirection
      }
      is ReflectiveMessageValidator -> {
        val field =
          ReflectionUtil.getField(
            ReflectiveMessageValidator::class.java,
            delegate,
            MessageConsumer::class.java,
            "delegate"
          )
        field?.let { messageDirection(it) } ?: MessageDirection.UnknownDirection
      }

      // unsupported consumer type, no other delegate to reflect on
      else -> MessageDirection.UnknownDirection
    }
  }

}
