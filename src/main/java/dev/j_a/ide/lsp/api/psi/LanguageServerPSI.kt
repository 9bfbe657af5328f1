package dev.j_a.ide.lsp.api.psi

import com.intellij.lang.Language
import com.intellij.lang.PlainTextLanguage
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Files without a real PSI tree: plain text, and TextMate files.
 */
object LanguageServerPSI {
    private const val TEXTMATE_LANGUAGE_ID = "textmate"

    @JvmStatic
    fun isTextMateLanguage(language: Language): Boolean = language.id == TEXTMATE_LANGUAGE_ID

    @JvmStatic
    fun isTextMateFile(file: PsiFile): Boolean = isTextMateLanguage(file.language)

    @JvmStatic
    fun isPlainTextFile(file: PsiFile): Boolean = file.language is PlainTextLanguage

    /**
     * Whether [element] is, or is inside, a file whose text is one element.
     */
    @JvmStatic
    fun isSingleElementFile(element: PsiElement): Boolean {
        val file = element as? PsiFile ?: element.containingFile ?: return false
        return isPlainTextFile(file) || isTextMateFile(file)
    }
}
