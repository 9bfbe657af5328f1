package dev.j_a.ide.lsp.api.uri

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import java.net.URI

/**
 * The URI of a document as the client knows it, bound to the [configuration] that maps it for its server.
 */
data class DocumentUri(val uri: String, private val configuration: LanguageServerConfiguration<*>) {
    val scheme: String? get() = URI(uri).scheme

    /** The decoded path of the URI. */
    val clientPath: String get() = URI(uri).run { path ?: schemeSpecificPart }

    /** The URI as the server knows it. */
    fun getServerUri(): String = configuration.descriptor.uriMappingSupport.toServerUri(uri, configuration)

    override fun toString(): String = uri
}

object DocumentUris {
    @JvmStatic
    fun getFileName(uri: DocumentUri): String = uri.clientPath.trimEnd('/').substringAfterLast('/')
}
