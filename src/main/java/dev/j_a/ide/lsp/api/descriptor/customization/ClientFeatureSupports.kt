/*
 * Holds customization hooks for client features as open classes that a descriptor can subclass; as
 * written, none of them has behaviour. Classes without a constructor parameter offer a Default
 * singleton. The code-action, documentation, type-info and signature-help supports keep the
 * ClientCustomization they were created with. ClientCodeLensSupport is abstract, and
 * BlockCodeLensSupport is its only concrete subclass.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

/*
 * Customizations of client features that take their defaults as they are.
 */

abstract class ClientCodeLensSupport {
    /** Code lenses shown as blocks above their line. */
    open class BlockCodeLensSupport : ClientCodeLensSupport()
}

open class ClientCodeActionSupport(val clientCustomization: ClientCustomization)

open class ClientDocumentationSupport(val clientCustomization: ClientCustomization)

open class ClientTypeInfoSupport(val clientCustomization: ClientCustomization)

open class LanguageServerSignatureHelpSupport(val clientCustomization: ClientCustomization)

open class ClientMarkupSupport {
    object Default : ClientMarkupSupport()
}

open class ClientFoldingSupport {
    object Default : ClientFoldingSupport()
}

open class ClientInlayHintSupport {
    object Default : ClientInlayHintSupport()
}

open class ClientDocumentLinkSupport {
    object Default : ClientDocumentLinkSupport()
}

open class ClientDocumentColorSupport {
    object Default : ClientDocumentColorSupport()
}

open class ClientFormattingSupport {
    object Default : ClientFormattingSupport()
}

open class ClientRenameSupport {
    object Default : ClientRenameSupport()
}

open class ClientWindowUserInterfaceSupport {
    object Default : ClientWindowUserInterfaceSupport()
}
