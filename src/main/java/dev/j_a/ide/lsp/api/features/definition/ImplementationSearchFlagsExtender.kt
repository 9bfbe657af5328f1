/*
 * Adds a custom bit that is applied only to definition searches, not to reference searches.
 */
package dev.j_a.ide.lsp.api.features.definition

import com.intellij.codeInsight.TargetElementUtilExtender

class ImplementationSearchFlagsExtender : TargetElementUtilExtender {
    companion object {
        /**
         * Bit mask combined into the definition search flags.
         */
        const val LSP_IMPLEMENTATION_SEARCH: Int = 0x1000
    }

    override fun getAdditionalDefinitionSearchFlags(): Int = LSP_IMPLEMENTATION_SEARCH

    override fun getAdditionalReferenceSearchFlags(): Int = 0

    override fun getAllAdditionalFlags(): Int = 0
}
