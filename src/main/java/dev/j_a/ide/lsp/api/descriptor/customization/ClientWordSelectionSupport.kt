package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

/**
 * Finds words in text without PSI: a word is a run of letters, digits and underscores.
 */
open class ClientWordSelectionSupport {
    open fun expandToWord(document: Document, range: TextRange, file: PsiFile?): TextRange? = expandToWord(document, range.startOffset, file)

    open fun expandToWord(document: Document, offset: Int, file: PsiFile?): TextRange? = findWordRangeAtOffset(document.charsSequence, offset)

    /**
     * The range of the word at [offset], or of the word that ends just before it.
     */
    open fun findWordRangeAtOffset(text: CharSequence, offset: Int): TextRange? {
        fun isWordPart(index: Int) = index in text.indices && (text[index].isLetterOrDigit() || text[index] == '_')

        val inWord = when {
            isWordPart(offset) -> offset
            isWordPart(offset - 1) -> offset - 1
            else -> return null
        }
        var start = inWord
        while (isWordPart(start - 1)) start--
        var end = inWord
        while (isWordPart(end)) end++
        return TextRange(start, end)
    }

    object Default : ClientWordSelectionSupport()
}
