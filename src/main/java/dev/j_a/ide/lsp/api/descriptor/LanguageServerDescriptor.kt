package dev.j_a.ide.lsp.api.descriptor

import com.google.gson.GsonBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.IdeLanguageClient
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.descriptor.customization.ClientCustomization
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequest
import dev.j_a.ide.lsp.api.statusBar.LanguageServerStatus
import dev.j_a.ide.lsp.api.statusBar.LanguageServerStatusWidgetItem
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageClient
import dev.j_a.ide.lsp.kotlin.services.adapters.LanguageClientAdapter
import dev.j_a.ide.lsp.languages.LanguageIds
import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import java.nio.file.Path
import java.util.Objects
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Sealed base for server descriptors; T is the lsp4j server interface that the launcher returns.
 * Equality uses the exact runtime class, project, serverSupport and serverType.
 */
sealed class LanguageServerDescriptor<T: LanguageServer>(
    val project: Project,
    val serverSupport: LanguageServerSupport,
    val serverType: Class<out T>
) {

  /**
   * Enables every client feature by default, so overrides only list the features to switch off.
   */
  open fun isSupported(feature: ClientFeature): Boolean = true

  /**
   * Determine if a VirtualFile is handled by this Server
   */
  abstract fun isSupported(file: VirtualFile): Boolean

  /**
   * Optional configuration for the lsp-client library
   */
  open val clientConfiguration: ClientConfiguration = EmptyClientConfiguration

  /**
   * Uses only the file name, never its content, and falls back when the name is not recognised.
   */
  open fun getLanguageId(file: VirtualFile): String = LanguageIds.byFileNameWithFallback(file.name)

  /**
   * Loads and caches data needed by the language server before it is launched.
   */
  open suspend fun prepareForLaunch() {
    // Compute the semantic token data up front so that it is cached
    clientCustomization.semanticTokenSupport.supportedTokenTypes
    clientCustomization.semanticTokenSupport.supportedTokenModifiers
  }

  /**
   * No-op by default. It returns nothing, so overrides must change the passed capabilities object
   * in place.
   */
  open suspend fun customize(capabilities: ClientCapabilities) {}

  /**
   * Same as the capabilities hook: changes have to be made on initParams itself.
   */
  open suspend fun customize(initParams: InitializeParams) {}

  /**
   * Customization of the client features
   */
  open val clientCustomization: ClientCustomization = ClientCustomization.Default

  /**
   * Returns file support implementation for language server.
   *
   * @return file support implementation (default [LanguageServerDescriptorFileSupport.LOCAL]).
   */
  open val fileSupport: LanguageServerDescriptorFileSupport<in T>
    get() = LanguageServerDescriptorFileSupport.LOCAL

  /**
   * Returns URI mapper implementation for language server.
   *
   * @return URI mapper implementation (default [LanguageServerDescriptorUriMapper.Identity]).
   */
  open val uriMappingSupport: LanguageServerDescriptorUriMapper
    get() = LanguageServerDescriptorUriMapper.Identity

  abstract fun createServerLauncher(
    configurationId: String,
    client: LanguageClient,
    workspaceFolders: Collection<Path>,
    clientShutdown: Runnable,
    onServerProcessTermination: (exitCode: Int, output: String) -> Unit
  ): ShutdownAwareLauncher<T>

  /**
   * Create an instance of [LanguageClientAdapter]
   *
   * Allows users to implement their own [IdeLanguageClient] which should be used for processing messages
   *
   * @param ideClientFactory is the factory creating the [IdeLanguageClient] to wrap.
   */
  open fun createLanguageClient(
    clientCapabilities: ClientCapabilities,
    lifecycleScope: CoroutineScope,
    dispatcher: CoroutineDispatcher,
    ideClientFactory: () -> IdeLanguageClient
  ): LanguageClientAdapter<out IdeLanguageClient> {
    // Unchecked cast: the factory's client must also implement SuspendingLanguageClient, or a
    // ClassCastException is thrown here.
    return LanguageClientAdapter(
      ideClientFactory() as SuspendingLanguageClient,
      lifecycleScope,
      dispatcher
    )
  }

  /**
   * Return a set of workspace folders
   */
  open val workspaceFolders: WorkspaceFolderProvider
    get() = ProjectBaseDirectories

  /**
   * No-op by default; overrides add type adapters or settings to the passed builder.
   */
  open fun configureGson(gson: GsonBuilder) {}

  /**
   * Determines whether to inject a progress notifier for the [request]
   *
   * @return true if a progress notifier should be added; false otherwise.
   */
  open fun isWorkDoneProgressEnabled(request: ServerRequest<*>): Boolean = request.showProgress

  /**
   * Returns a [LanguageServerStatusWidgetItem] instance for rendering the current status of the language server in the IntelliJ status bar.
   *
   * Provide custom implementations for executing particular actions when selecting the widget item, or for injecting additional
   * context information into the popup menu actions.
   *
   * Defaults to [LanguageServerStatusWidgetItem].
   *
   * @param serverSupport the instance for which a status widget should be created
   * @param serverStatus the current [LanguageServerStatus] that should be rendered
   * @param configuration the [LanguageServerConfiguration] of the current server
   * @param currentFile the currently active [VirtualFile] rendered in the editor
   *
   * @return the [LanguageServerStatusWidgetItem] instance to be rendered in the status bar.
   */
  open fun createStatusWidgetItem(
    serverSupport: LanguageServerSupport,
    serverStatus: LanguageServerStatus,
    configuration: LanguageServerConfiguration<*>?,
    currentFile: VirtualFile?
  ): LanguageServerStatusWidgetItem? {
    // The default always builds an item; the nullable return type lets overrides return null
    // instead.
    return LanguageServerStatusWidgetItem(
      project,
      serverSupport,
      serverStatus,
      configuration,
      currentFile
    )
  }

  /**
   * Timeouts of the requests sent by the client
   */
  open val requestTimeouts: ClientTimeoutConfiguration
    get() = DefaultClientTimeoutConfiguration

  /* Equality checks */

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing javaClass means two different subclasses are never equal, even when project,
    // support and type match.
    if (other == null || javaClass != other.javaClass) return false
    other as LanguageServerDescriptor<*>
    return project == other.project &&
      serverSupport == other.serverSupport &&
      serverType == other.serverType
  }

  override fun hashCode(): Int {
    // Hashes exactly the fields compared in equals, so equal descriptors get equal hashes.
    return Objects.hash(project, serverSupport, serverType)
  }

  /**
   * For example "MyDescriptor @ demo"; an anonymous subclass has no simple name and prints "null @
   * demo".
   */
  override fun toString(): String = this::class.simpleName + " @ " + project.name

}
