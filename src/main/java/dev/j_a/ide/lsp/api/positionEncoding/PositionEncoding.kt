package dev.j_a.ide.lsp.api.positionEncoding

import com.intellij.openapi.editor.Document
import org.eclipse.lsp4j.Position

/**
 * LSP positions (0-based lines, UTF-16 columns) and document offsets.
 */
object PositionEncoding {
    /** The 1-based line, for display. */
    @JvmStatic
    fun logicalLine(position: Position): Int = position.line + 1

    /** The 1-based column, for display. */
    @JvmStatic
    fun logicalColumn(position: Position): Int = position.character + 1

    @JvmStatic
    fun offsetToPosition(document: Document, offset: Int): Position {
        val line = document.getLineNumber(offset)
        return Position(line, offset - document.getLineStartOffset(line))
    }

    /** The offset of [position]; a position past a line's end is its end, past the last line the document's end. */
    @JvmStatic
    fun positionToOffset(document: Document, position: Position): Int {
        if (position.line >= document.lineCount) return document.textLength
        val lineStart = document.getLineStartOffset(position.line)
        return (lineStart + position.character).coerceAtMost(document.getLineEndOffset(position.line))
    }
}
