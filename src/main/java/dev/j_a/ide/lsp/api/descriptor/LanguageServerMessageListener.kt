package dev.j_a.ide.lsp.api.descriptor

import com.intellij.util.messages.Topic
import dev.j_a.ide.lsp.UniquePluginId
import kotlin.jvm.JvmField
import org.eclipse.lsp4j.jsonrpc.messages.NotificationMessage
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage

/**
 * Listen for interesting events associated with the language server.
 */
interface LanguageServerMessageListener {
  /**
   * A callback called when a notification message is sent via the transport layer.
   *
   * @param descriptor is the language server descriptor sending/receiving this message.
   * @param message a notification message being sending or receiving.
   * @param direction in/out direction of the `message`
   */
  fun notification(
    descriptor: LanguageServerDescriptor<*>,
    configurationId: String,
    message: NotificationMessage,
    direction: MessageDirection
  ) {}

  /**
   * A callback called when a request message is sent via the transport layer.
   *
   * @param descriptor is the language server descriptor sending/receiving this message.
   * @param message a request message being sending or receiving.
   * @param direction in/out direction of the `message`
   */
  fun request(
    descriptor: LanguageServerDescriptor<*>,
    configurationId: String,
    message: RequestMessage,
    direction: MessageDirection
  ) {}

  /**
   * A callback called when a response message is sent via the transport layer.
   *
   * @param descriptor is the language server descriptor sending/receiving this message.
   * @param message a response message being sending or receiving.
   * @param direction in/out direction of the `message`
   */
  fun response(
    descriptor: LanguageServerDescriptor<*>,
    configurationId: String,
    message: ResponseMessage,
    direction: MessageDirection
  ) {}

  /**
   * The direction of the message.
   */
  enum class MessageDirection {
    /**
     * Direction is taken from the consumer that receives the message.
     */
    ClientToServer,
    ServerToClient,
    /**
     * Used when the consumer chain cannot be unwrapped to a known endpoint or stream type.
     */
    UnknownDirection
  }

  companion object {
    /**
     * Published through a sync publisher, so listeners run on the messaging thread and delay
     * delivery of the message.
     */
    @Topic.ProjectLevel
    @JvmField
    val TOPIC: Topic<LanguageServerMessageListener> =
      Topic.create(UniquePluginId.create("dev.j_a.lsp.messageListener"), LanguageServerMessageListener::class.java)
  }
}
