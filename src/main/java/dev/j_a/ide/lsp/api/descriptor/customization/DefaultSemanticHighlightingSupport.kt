/*
 * Chooses editor text attributes for semantic tokens sent by a language server. Classes,
 * interfaces, functions and methods, properties and variables get a nested choice based on their
 * modifiers. The modifiers are checked in a fixed order, so the first one that matches wins. Every
 * other token type goes to a fixed lookup table and ignores its modifiers. The token types and
 * modifiers reported to the server are the registered sets from the semantic token registries.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors

/**
 * Open, so a server-specific subclass can override the rules; it holds no state besides the fixed
 * fallback table.
 */
open class DefaultSemanticHighlightingSupport : dev.j_a.ide.lsp.api.features.semanticToken.SemanticHighlightingClientSupport {
    /**
     * Both lists come from the registries, so a registered type with no rule here and no table
     * entry is still offered to the server, and its tokens then resolve to null.
     */
    override fun getSupportedTokenModifiers() = dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.registeredModifiers()
    override fun getSupportedTokenTypes() = dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.registeredTypes()

    /**
     * A token counts as a declaration when it carries either Declaration or Definition. For
     * example, a class token with Definition gets CLASS_NAME, and one with no modifiers gets
     * CLASS_REFERENCE.
     */
    override fun findTextAttributesWithModifiers(token: dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenType, modifiers: Set<dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifier>) = when (token) {
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Class -> when {
            dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Declaration in modifiers || dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Definition in modifiers -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.CLASS_NAME
            else -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.CLASS_REFERENCE
        }
        // Interface references share the class-reference attributes; only declarations get the
        // interface colour.
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Interface -> when {
            dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Declaration in modifiers || dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Definition in modifiers -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.INTERFACE_NAME
            else -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.CLASS_REFERENCE
        }
        // Functions and methods are treated alike, and any use that is not a declaration counts as
        // a call.
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Function, dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Method -> when {
            dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Declaration in modifiers || dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Definition in modifiers -> when {
                // Static is tested before DefaultLibrary, though both map to STATIC_METHOD; a
                // declaration with neither gets FUNCTION_DECLARATION.
                dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Static in modifiers -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.STATIC_METHOD
                dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.DefaultLibrary in modifiers -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.STATIC_METHOD
                else -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.FUNCTION_DECLARATION
            }
            else -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.FUNCTION_CALL
        }
        // For property declarations only Static matters. For uses, Readonly beats Modification, so
        // a use carrying both gets CONSTANT.
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Property -> when {
            dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Declaration in modifiers || dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Definition in modifiers -> when {
                dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Static in modifiers -> DefaultLanguageHighlighterColors.STATIC_FIELD
                else -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.INSTANCE_FIELD
            }
            else -> when {
                dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Readonly in modifiers -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.CONSTANT
                // A modified property use borrows the reassigned-parameter attributes.
                dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Modification in modifiers -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.REASSIGNED_PARAMETER
                else -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.INSTANCE_FIELD
            }
        }
        // Variables ignore Declaration and Definition. Readonly gives CONSTANT; failing that,
        // Modification gives REASSIGNED_LOCAL_VARIABLE; otherwise the token gets GLOBAL_VARIABLE.
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Variable -> when {
            dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Readonly in modifiers -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.CONSTANT
            dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers.Modification in modifiers -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.REASSIGNED_LOCAL_VARIABLE
            else -> com.intellij.openapi.editor.DefaultLanguageHighlighterColors.GLOBAL_VARIABLE
        }
        else -> defaultTextAttributes[token]
    }
    /**
     * Fallback for all other token types, keyed by type alone; a type with no entry makes the
     * lookup, and so the method, return null. For example, Keyword maps to KEYWORD whatever its
     * modifiers.
     */
    private val defaultTextAttributes = mapOf(
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Comment to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.DOC_COMMENT,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Decorator to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.METADATA,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Enum to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.CLASS_NAME,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.EnumMember to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.STATIC_FIELD,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Event to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.PREDEFINED_SYMBOL,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Keyword to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.KEYWORD,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Macro to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.METADATA,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Number to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.NUMBER,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Operator to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.OPERATION_SIGN,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Parameter to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.PARAMETER,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Property to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.INSTANCE_FIELD,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.String to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.STRING,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Type to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.CLASS_NAME,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.TypeParameter to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.PARAMETER,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Variable to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.GLOBAL_VARIABLE,
        dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes.Label to com.intellij.openapi.editor.DefaultLanguageHighlighterColors.LABEL
    )
}
