// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.roots.ui.util

import javax.swing.Icon

/** A presentation: an icon, then text sections at the beginning and at the end. */
class CompositeAppearance {
    var icon: Icon? = null
    val beginning = DequeEnd()
    val suffix = DequeEnd()

    val text: String get() = beginning.text + suffix.text

    class DequeEnd {
        private val sections = StringBuilder()
        val text: String get() = sections.toString()

        fun addText(text: String?) {
            sections.append(text.orEmpty())
        }

        fun addComment(comment: String) = addText(" ($comment)")
    }
}
