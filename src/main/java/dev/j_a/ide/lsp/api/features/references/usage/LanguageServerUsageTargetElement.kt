/*
 * Synthetic PSI element for a text range of a file, whose text is cut from the file's text and
 * whose parent is the file itself.
 */
package dev.j_a.ide.lsp.api.features.references.usage

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * The element that stands for a range of a file without a real PSI tree.
 */
class LanguageServerUsageTargetElement(private val file: PsiFile, override val textRange: TextRange) : PsiElement {
    override val text: String get() = textRange.substring(file.text)
    override val parent: PsiElement get() = file
    override val containingFile: PsiFile get() = file

    /**
     * The offset is relative to the element: for a range 10..15, offsets 0 to 4 give this element
     * and 5 or more give null.
     */
    override fun findElementAt(offset: Int): PsiElement? = if (offset in 0 until textRange.length) this else null

    override fun equals(other: Any?): Boolean = other is LanguageServerUsageTargetElement && other.file == file && other.textRange == textRange
    override fun hashCode(): Int = file.hashCode() * 31 + textRange.hashCode()
    override fun toString(): String = "LanguageServerUsageTargetElement(${file.name}$textRange)"
}
