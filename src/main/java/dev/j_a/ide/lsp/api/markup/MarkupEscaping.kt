/*
 * Replaces the five characters that have meaning in HTML by entities and copies all others, so
 * that a<b becomes a&lt;b.
 */
package dev.j_a.ide.lsp.api.markup

object MarkupEscaping {
    @JvmStatic
    fun escapeForHtml(text: String): String = buildString(text.length) {
        for (c in text) {
            when (c) {
                '&' -> append("&amp;")
                '<' -> append("&lt;")
                '>' -> append("&gt;")
                '"' -> append("&quot;")
                '\'' -> append("&#39;")
                else -> append(c)
            }
        }
    }
}
