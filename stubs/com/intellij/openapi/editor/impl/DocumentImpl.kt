// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document

/**
 * This stub accepts text containing '\r', unlike the platform's DocumentImpl, which rejects
 * carriage returns by default.
 */
class DocumentImpl(text: CharSequence) : Document {
    private val content = StringBuilder(text)
    private var lineStarts = IntArray(0)

    init {
        updateLines()
    }

    private fun updateLines() {
        lineStarts = (sequenceOf(0) + content.indices.asSequence().filter { content[it] == '\n' }.map { it + 1 }).toList().toIntArray()
    }

    override val text: String get() = synchronized(this) { content.toString() }
    override val charsSequence: CharSequence get() = text
    override val textLength: Int get() = content.length
    override val lineCount: Int get() = lineStarts.size

    override fun getLineNumber(offset: Int): Int {
        val index = lineStarts.binarySearch(offset)
        return if (index >= 0) index else -index - 2
    }

    override fun getLineStartOffset(line: Int): Int = lineStarts[line]

    override fun getLineEndOffset(line: Int): Int = if (line + 1 < lineStarts.size) lineStarts[line + 1] - 1 else content.length

    override fun replaceString(startOffset: Int, endOffset: Int, text: CharSequence) = synchronized(this) {
        content.replace(startOffset, endOffset, text.toString())
        updateLines()
    }
}
