package dev.j_a.ide.lsp.util

/**
 * Keeps the last [limit] characters of the text appended to it.
 */
class LimitedStringBuilder(private val limit: Int = 8192) {
    private val builder = StringBuilder()

    @Synchronized
    fun append(text: CharSequence?): LimitedStringBuilder {
        builder.append(text ?: return this)
        if (builder.length > limit) builder.delete(0, builder.length - limit)
        return this
    }

    @Synchronized
    override fun toString(): String = builder.toString()
}
