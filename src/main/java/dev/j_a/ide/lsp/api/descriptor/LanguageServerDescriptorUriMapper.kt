package dev.j_a.ide.lsp.api.descriptor

import dev.j_a.ide.lsp.api.uri.LanguageServerUriMapper
import dev.j_a.ide.lsp.api.uri.LanguageServerWorkspaceFolderProvider

/**
 * Mapper `server URI <-> local URI` used by IDE specific language server [descriptors][LanguageServerDescriptor]
 */
interface LanguageServerDescriptorUriMapper {
  /**
   * Maps a URI sent by the server into an URI
   *
   * @param serverUri a URI sent by the server.
   * @param configuration IDE plugin specific data passed in from [descriptor][LanguageServerDescriptor].
   * @return mapped URI.
   */
  fun fromServerUri(serverUri: String, configuration: LanguageServerWorkspaceFolderProvider): String

  /**
   * Maps an URI into a URI for the server
   *
   * @param localUri an URI to convert.
   * @param configuration IDE plugin specific data passed in from [descriptor][LanguageServerDescriptor].
   * @return mapped URI.
   */
  fun toServerUri(localUri: String, configuration: LanguageServerWorkspaceFolderProvider): String

  /** The default URI mapper implementation which does not transform any URIs. */
  object Identity : LanguageServerDescriptorUriMapper {
    /**
     * Both directions return the input unchanged, so a round trip through the server is lossless.
     */
    override fun fromServerUri(serverUri: String, configuration: LanguageServerWorkspaceFolderProvider): String = serverUri
    override fun toServerUri(localUri: String, configuration: LanguageServerWorkspaceFolderProvider): String = localUri
  }

  /**
   * Wraps an URI mapper implementation passed by the API client.
   *
   * @param delegate is the [LanguageServerUriMapper] instance created by the client.
   */
  class UriMapperAdapter(private val delegate: LanguageServerUriMapper) : LanguageServerDescriptorUriMapper {
    /**
     * The configuration is ignored; the wrapped mapper only ever sees the URI string.
     */
    override fun fromServerUri(serverUri: String, configuration: LanguageServerWorkspaceFolderProvider): String {
      return delegate.fromServerUri(serverUri)
    }

    /**
     * Must be the inverse of fromServerUri for URIs to survive a round trip through the server.
     */
    override fun toServerUri(localUri: String, configuration: LanguageServerWorkspaceFolderProvider): String {
      return delegate.toServerUri(localUri)
    }
  }
}
