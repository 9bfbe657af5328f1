package dev.j_a.ide.lsp.api.semanticTokens

import java.util.concurrent.CopyOnWriteArrayList

/** A semantic token type, by its LSP name. */
data class SemanticTokenType(val name: String)

/** A semantic token modifier, by its LSP name. */
data class SemanticTokenModifier(val name: String)

/**
 * The LSP standard token types that the client highlights; their names go into the client capabilities.
 */
object SemanticTokenTypes {
    private val registered = CopyOnWriteArrayList<SemanticTokenType>()

    private fun register(name: String) = SemanticTokenType(name).also { registered.add(it) }

    @JvmField val Type = register("type")
    @JvmField val Class = register("class")
    @JvmField val Enum = register("enum")
    @JvmField val Interface = register("interface")
    @JvmField val TypeParameter = register("typeParameter")
    @JvmField val Parameter = register("parameter")
    @JvmField val Variable = register("variable")
    @JvmField val Property = register("property")
    @JvmField val EnumMember = register("enumMember")
    @JvmField val Event = register("event")
    @JvmField val Function = register("function")
    @JvmField val Method = register("method")
    @JvmField val Macro = register("macro")
    @JvmField val Keyword = register("keyword")
    @JvmField val Comment = register("comment")
    @JvmField val String = register("string")
    @JvmField val Number = register("number")
    @JvmField val Operator = register("operator")
    @JvmField val Decorator = register("decorator")
    @JvmField val Label = register("label")

    @JvmStatic
    fun registeredTypes(): List<SemanticTokenType> = registered.toList()
}

/**
 * The LSP standard token modifiers that the client highlights; their names go into the client capabilities.
 */
object SemanticTokenModifiers {
    private val registered = CopyOnWriteArrayList<SemanticTokenModifier>()

    private fun register(name: String) = SemanticTokenModifier(name).also { registered.add(it) }

    @JvmField val Declaration = register("declaration")
    @JvmField val Definition = register("definition")
    @JvmField val Readonly = register("readonly")
    @JvmField val Static = register("static")
    @JvmField val Modification = register("modification")
    @JvmField val DefaultLibrary = register("defaultLibrary")

    @JvmStatic
    fun registeredModifiers(): List<SemanticTokenModifier> = registered.toList()
}
