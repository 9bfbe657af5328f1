package dev.j_a.ide.lsp.api

/**
 * Identifies one [LanguageServerConfiguration] for as long as the project is open.
 */
data class LanguageServerConfigurationId(val id: String) {
    override fun toString(): String = id
}
