/*
 * Maps each LSP symbol kind to a localized label and an IDE icon, so lists and hierarchy views can
 * show a kind the same way everywhere. Both methods are open, and Default is a ready instance, so
 * a subclass can override either one for a particular server. The hierarchy support in this
 * package asks a symbolKindSupport for a node's icon and substitutes an empty-node icon whenever
 * null comes back.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import dev.j_a.ide.lsp.api.LanguageServerMessageBundle.i18n

open class ClientSymbolKindSupport {
    /**
     * Every kind has its own bundle key of the form symbolKind.<kind>.label. The when has no else
     * branch, so as an expression it compiles only while it covers every SymbolKind constant, and
     * any new constant forces a new key here.
     */
    open fun label(kind: org.eclipse.lsp4j.SymbolKind): String? = when (kind) {
        org.eclipse.lsp4j.SymbolKind.File -> i18n("symbolKind.file.label")
        org.eclipse.lsp4j.SymbolKind.Module -> i18n("symbolKind.module.label")
        org.eclipse.lsp4j.SymbolKind.Namespace -> i18n("symbolKind.namespace.label")
        org.eclipse.lsp4j.SymbolKind.Package -> i18n("symbolKind.package.label")
        org.eclipse.lsp4j.SymbolKind.Class -> i18n("symbolKind.class.label")
        org.eclipse.lsp4j.SymbolKind.Method -> i18n("symbolKind.method.label")
        org.eclipse.lsp4j.SymbolKind.Property -> i18n("symbolKind.property.label")
        org.eclipse.lsp4j.SymbolKind.Field -> i18n("symbolKind.field.label")
        org.eclipse.lsp4j.SymbolKind.Constructor -> i18n("symbolKind.constructor.label")
        org.eclipse.lsp4j.SymbolKind.Enum -> i18n("symbolKind.enum.label")
        org.eclipse.lsp4j.SymbolKind.Interface -> i18n("symbolKind.interface.label")
        org.eclipse.lsp4j.SymbolKind.Function -> i18n("symbolKind.function.label")
        org.eclipse.lsp4j.SymbolKind.Variable -> i18n("symbolKind.variable.label")
        org.eclipse.lsp4j.SymbolKind.Constant -> i18n("symbolKind.constant.label")
        org.eclipse.lsp4j.SymbolKind.String -> i18n("symbolKind.string.label")
        org.eclipse.lsp4j.SymbolKind.Number -> i18n("symbolKind.number.label")
        org.eclipse.lsp4j.SymbolKind.Boolean -> i18n("symbolKind.boolean.label")
        org.eclipse.lsp4j.SymbolKind.Array -> i18n("symbolKind.array.label")
        org.eclipse.lsp4j.SymbolKind.Object -> i18n("symbolKind.object.label")
        org.eclipse.lsp4j.SymbolKind.Key -> i18n("symbolKind.key.label")
        org.eclipse.lsp4j.SymbolKind.EnumMember -> i18n("symbolKind.enumMember.label")
        org.eclipse.lsp4j.SymbolKind.Struct -> i18n("symbolKind.struct.label")
        org.eclipse.lsp4j.SymbolKind.Event -> i18n("symbolKind.event.label")
        org.eclipse.lsp4j.SymbolKind.Operator -> i18n("symbolKind.operator.label")
        org.eclipse.lsp4j.SymbolKind.TypeParameter -> i18n("symbolKind.typeParameter.label")
        org.eclipse.lsp4j.SymbolKind.Null -> i18n("symbolKind.null.label")
    }
    /**
     * Only seventeen kinds get an icon, and several of them share one; every other kind falls to
     * the else branch and returns null.
     */
    open fun icon(kind: org.eclipse.lsp4j.SymbolKind): javax.swing.Icon? = when (kind) {
        // A file symbol gets the generic any-type file icon, not an icon chosen by extension.
        org.eclipse.lsp4j.SymbolKind.File -> com.intellij.icons.AllIcons.FileTypes.Any_type
        org.eclipse.lsp4j.SymbolKind.Module -> com.intellij.icons.AllIcons.Nodes.Module
        org.eclipse.lsp4j.SymbolKind.Package -> com.intellij.icons.AllIcons.Nodes.Package
        org.eclipse.lsp4j.SymbolKind.Class -> com.intellij.icons.AllIcons.Nodes.Class
        org.eclipse.lsp4j.SymbolKind.Method -> com.intellij.icons.AllIcons.Nodes.Method
        org.eclipse.lsp4j.SymbolKind.Property -> com.intellij.icons.AllIcons.Nodes.Property
        org.eclipse.lsp4j.SymbolKind.Field -> com.intellij.icons.AllIcons.Nodes.Field
        // Constructors reuse the method icon, so only the label tells the two apart.
        org.eclipse.lsp4j.SymbolKind.Constructor -> com.intellij.icons.AllIcons.Nodes.Method
        org.eclipse.lsp4j.SymbolKind.Enum -> com.intellij.icons.AllIcons.Nodes.Enum
        org.eclipse.lsp4j.SymbolKind.Interface -> com.intellij.icons.AllIcons.Nodes.Interface
        org.eclipse.lsp4j.SymbolKind.Function -> com.intellij.icons.AllIcons.Nodes.Function
        org.eclipse.lsp4j.SymbolKind.Variable -> com.intellij.icons.AllIcons.Nodes.Variable
        org.eclipse.lsp4j.SymbolKind.Constant -> com.intellij.icons.AllIcons.Nodes.Constant
        org.eclipse.lsp4j.SymbolKind.Array -> com.intellij.icons.AllIcons.Nodes.Type
        // Enum members reuse the enum icon, just as Array borrows the type icon and Struct borrows
        // the record icon.
        org.eclipse.lsp4j.SymbolKind.EnumMember -> com.intellij.icons.AllIcons.Nodes.Enum
        org.eclipse.lsp4j.SymbolKind.Struct -> com.intellij.icons.AllIcons.Nodes.Record
        org.eclipse.lsp4j.SymbolKind.TypeParameter -> com.intellij.icons.AllIcons.Nodes.Parameter
        else -> null
    }
    /**
     * Shared stateless instance that uses every mapping above unchanged.
     */
    object Default : ClientSymbolKindSupport()
}
