/*
 * Pairs a document URI and range with the configuration id of the server that reported them.
 */
package dev.j_a.ide.lsp.api.features.definition

import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.uri.DocumentUri

import org.eclipse.lsp4j.Range

data class DocumentUriRange(
    val configurationId: LanguageServerConfigurationId,
    val documentUri: DocumentUri,
    val range: Range
)
