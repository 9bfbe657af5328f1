// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.editor.colors

class TextAttributesKey private constructor(val externalName: String) {
    override fun toString(): String = externalName

    companion object {
        @JvmStatic
        fun createTextAttributesKey(externalName: String): TextAttributesKey = TextAttributesKey(externalName)
    }
}
