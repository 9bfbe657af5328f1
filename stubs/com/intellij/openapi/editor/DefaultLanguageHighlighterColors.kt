// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.TextAttributesKey.Companion.createTextAttributesKey

/**
 * Each key here is created without a fallback key, unlike the platform, where several of these
 * default keys fall back to a more general one such as the identifier key.
 */
object DefaultLanguageHighlighterColors {
    @JvmField val CLASS_NAME = createTextAttributesKey("DEFAULT_CLASS_NAME")
    @JvmField val CLASS_REFERENCE = createTextAttributesKey("DEFAULT_CLASS_REFERENCE")
    @JvmField val CONSTANT = createTextAttributesKey("DEFAULT_CONSTANT")
    @JvmField val DOC_COMMENT = createTextAttributesKey("DEFAULT_DOC_COMMENT")
    @JvmField val FUNCTION_CALL = createTextAttributesKey("DEFAULT_FUNCTION_CALL")
    @JvmField val FUNCTION_DECLARATION = createTextAttributesKey("DEFAULT_FUNCTION_DECLARATION")
    @JvmField val GLOBAL_VARIABLE = createTextAttributesKey("DEFAULT_GLOBAL_VARIABLE")
    @JvmField val INSTANCE_FIELD = createTextAttributesKey("DEFAULT_INSTANCE_FIELD")
    @JvmField val INTERFACE_NAME = createTextAttributesKey("DEFAULT_INTERFACE_NAME")
    @JvmField val KEYWORD = createTextAttributesKey("DEFAULT_KEYWORD")
    @JvmField val LABEL = createTextAttributesKey("DEFAULT_LABEL")
    @JvmField val METADATA = createTextAttributesKey("DEFAULT_METADATA")
    @JvmField val NUMBER = createTextAttributesKey("DEFAULT_NUMBER")
    @JvmField val OPERATION_SIGN = createTextAttributesKey("DEFAULT_OPERATION_SIGN")
    @JvmField val PARAMETER = createTextAttributesKey("DEFAULT_PARAMETER")
    @JvmField val PREDEFINED_SYMBOL = createTextAttributesKey("DEFAULT_PREDEFINED_SYMBOL")
    @JvmField val REASSIGNED_LOCAL_VARIABLE = createTextAttributesKey("DEFAULT_REASSIGNED_LOCAL_VARIABLE")
    @JvmField val REASSIGNED_PARAMETER = createTextAttributesKey("DEFAULT_REASSIGNED_PARAMETER")
    @JvmField val STATIC_FIELD = createTextAttributesKey("DEFAULT_STATIC_FIELD")
    @JvmField val STATIC_METHOD = createTextAttributesKey("DEFAULT_STATIC_METHOD")
    @JvmField val STRING = createTextAttributesKey("DEFAULT_STRING")
}
