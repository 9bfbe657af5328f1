/*
 * Sends LSP workspace/executeCommand requests to a language server. An instance binds a command
 * name to a response class. Its execute method sends the command through executeCommandAsync and
 * converts the untyped result into that class with the configuration's Gson. The companion offers
 * a non-suspending executeCommand, which reports server errors in a dialog, and a suspending
 * variant that returns the raw result. Both first call isCommandSupported, which requires the
 * server to advertise executeCommand and either to list the command or the client customization to
 * accept unlisted ones.
 */
package dev.j_a.ide.lsp.api.command

import com.intellij.openapi.application.EDT
import com.intellij.openapi.ui.Messages

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerMessageBundle
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.eclipse.lsp4j.ExecuteCommandParams
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

class LanguageServerCommand<T>(private val commandName: String, private val responseType: Class<T>) {

    @JvmOverloads
    suspend fun execute(
        configuration: LanguageServerConfiguration<*>,
        arguments: List<Any?> = emptyList()
    ): T? {
        // Yields null both when the command is not sent and when the server answers with null.
        val response = executeCommandAsync(configuration, ExecuteCommandParams(commandName, arguments)) ?: return null
        // Serializing to a JSON tree and parsing it back turns whatever object the server response
        // was decoded into, such as a generic map, into an instance of responseType.
        val jsonElement = configuration.gson.toJsonTree(response)
        return configuration.gson.fromJson(jsonElement, responseType)
    }

    companion object {
        @JvmStatic
        inline fun <reified T : Any> of(name: String): LanguageServerCommand<T> = LanguageServerCommand<T>(name, T::class.java)

        @JvmStatic
        fun executeCommand(configuration: LanguageServerConfiguration<*>, params: ExecuteCommandParams) {
            if (!isCommandSupported(configuration, params)) return

            configuration.sendRequest { server ->
                try {
                    server.workspaceService.executeCommand(params)
                } catch (e: ResponseErrorException) {
                    configuration.logger.warn("Error executing command ${params.command}: ${e.responseError.message}")

                    // Messages.showErrorDialog is a Swing dialog, so it is shown on the event
                    // dispatch thread.
                    withContext(Dispatchers.EDT) {
                        Messages.showErrorDialog(
                            configuration.project,
                            LanguageServerMessageBundle.i18n("command.serverExecution.error.message", e.responseError.message, e.responseError.code),
                            LanguageServerMessageBundle.i18n("command.serverExecution.error.title")
                        )
                    }
                }
            }
        }

        @JvmStatic
        suspend fun  executeCommandAsync(configuration: LanguageServerConfiguration<*>, params: ExecuteCommandParams): Any? {
            if (!isCommandSupported(configuration, params)) return null

            return configuration.sendRequestAsync { server ->
                server.workspaceService.executeCommand(params)
            }
        }

        private fun isCommandSupported(configuration: LanguageServerConfiguration<*>, params: ExecuteCommandParams): Boolean {
            // A null list means the server did not advertise the executeCommand capability at all.
            val commands = configuration.getValueIfSupported(null, ServerFeatures.Workspace.executeCommandSupportedNames, null)
            if (commands == null) {
                configuration.logger.warn("Attempted to execute command, but the server does not support executeCommand.")
                return false
            }

            // A command missing from the server's list is still sent unless the client
            // customization rejects it.
            if (params.command !in commands) {
                if (configuration.descriptor.clientCustomization.commandExecutionSupport.isUnsupportedCommandRejected(params.command)) {
                    configuration.logger.warn("Attempted to execute command, but the server does not support command ${params.command}.")
                    return false
                }
            }

            return true
        }
    }
}
