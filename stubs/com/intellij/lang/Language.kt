// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.lang

/**
 * No registry here, so a repeated id is accepted. IntelliJ rejects a second language with the same
 * id.
 */
open class Language protected constructor(val id: String) {
    override fun toString(): String = "Language: $id"
}

class PlainTextLanguage private constructor() : Language("TEXT") {
    companion object {
        @JvmField
        val INSTANCE = PlainTextLanguage()
    }
}
