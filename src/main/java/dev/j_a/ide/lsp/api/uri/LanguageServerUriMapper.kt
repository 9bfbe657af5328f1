package dev.j_a.ide.lsp.api.uri

/**
 * Maps the URIs of a server that sees the files under other URIs than the IDE (a container, a remote machine).
 */
interface LanguageServerUriMapper {
    fun fromServerUri(serverUri: String): String
    fun toServerUri(localUri: String): String
}
