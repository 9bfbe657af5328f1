package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.PsiNamedElement
import com.intellij.util.concurrency.ThreadingAssertions

import dev.j_a.ide.lsp.api.psi.LanguageServerPSI

import javax.swing.Icon

/**
 * Provides customization for the language syntax support features for the language client.
 */
open class ClientLanguageSyntaxSupport(
    val clientCustomization: ClientCustomization
) {
    /**
     * Tries the name identifier, then the PSI leaf, then a word expanded in the document, then a
     * word found in the file text, and returns "" when all of them fail.
     */
    open fun findElementName(file: PsiFile, offsetInElement: Int, document: Document?): String {
        ThreadingAssertions.assertReadAccess()
        var identifier = findNameIdentifierElement(file, offsetInElement, false)
        if (identifier != null) {
            return findElementDefinitionName(identifier)
        }

        // Single-element files skip the PSI leaf and go on to the word-based lookups.
        if (!LanguageServerPSI.isSingleElementFile(file)) {
            findElementAt(file, offsetInElement)?.let { it ->
                return findElementDefinitionName(it)
            }
        }

        if (document != null) {
            clientCustomization.wordSelectionSupport.expandToWord(document, offsetInElement, file)?.let { range ->
                return range.subSequence(document.charsSequence).toString()
            }
        }

        clientCustomization.wordSelectionSupport.findWordRangeAtOffset(file.text, offsetInElement)?.let { range ->
            range.subSequence(file.text)?.let { result ->
                return result.toString()
            }
        }

        return ""
    }

    open fun findElementAt(element: PsiElement, offset: Int): PsiElement? {
        return element.findElementAt(offset)
    }

    open fun isPsiElementRenameEnabled(element: PsiElement): Boolean = false
    
    /**
     * Finds the [TextRange] of the specified element within the contained file.
     *
     * @param element element to find the range of.
     * @return [TextRange] of the specified [element] relative to its parent file.
     */
    open fun findRelativeElementRange(element: PsiElement, offsetInElement: Int): TextRange? {
        ThreadingAssertions.assertReadAccess()

        // Turns a file-absolute range into one relative to the element: an element starting at 100
        // with a word at 120..125 gives 20..25.
        return findElementRange(element, offsetInElement)?.shiftLeft(element.textRange.startOffset)
    }

    /**
     * Finds text range of the element at the given [offsetInElement].
     */
    open fun findElementRange(element: PsiElement, offsetInElement: Int): TextRange? {
        ThreadingAssertions.assertReadAccess()

        // The word range is found in element.text, so it is shifted right by the element start to
        // match the file-absolute ranges of the PSI branch.
        return if (LanguageServerPSI.isSingleElementFile(element)) {
            // element is not a PSI file, it's a fake element
            // searching offset only in the element.text
            clientCustomization.wordSelectionSupport.findWordRangeAtOffset(element.text, offsetInElement)
                ?.shiftRight(element.textRange.startOffset)
        } else {
            element.findElementAt(offsetInElement)?.textRange
        }
    }

    /**
     * Finds an identifier range related to the specified [offset].
     */
    open fun findIdentifierRange(document: Document, offset: Int, file: PsiFile?): TextRange? {
        // A PSI name identifier wins, and word expansion is used when the file is null or has no
        // identifier at the offset.
        file?.let { psiFile ->
            findNameIdentifierElement(psiFile, offset, false)?.let { return@findIdentifierRange it.textRange }
        }

        return clientCustomization.wordSelectionSupport.expandToWord(document, offset, file)
    }

    open fun elementTypeDisplayName(psiElement: PsiElement): String? = null

    /**
     * Prefers the element's declared name and falls back to its raw text.
     */
    open fun findElementDefinitionName(psiElement: PsiElement): String {
        (psiElement as? PsiNameIdentifierOwner)?.name?.let { return it }
        (psiElement as? PsiNamedElement)?.name?.let { return it }

        return psiElement.text
    }

    /**
     * Only the start offset of the range is used.
     */
    open fun findNameIdentifierElement(
        psiFile: PsiFile,
        textRange: TextRange,
        allowFuzzyMatch: Boolean
    ): PsiElement? = findNameIdentifierElement(psiFile, textRange.startOffset, allowFuzzyMatch)

    /**
     * Finds an identifier element related to the specified [offset].
     */
    open fun findNameIdentifierElement(psiFile: PsiFile, offset: Int, allowFuzzyMatch: Boolean): PsiElement? {
        // Single-element files hold no PSI identifiers, so null here sends callers to the
        // word-based lookup.
        if (LanguageServerPSI.isSingleElementFile(psiFile)) {
            // element is not a PSI file, it's a fake element or explicit element wrapper
            // searching offset only in the element.text
            return null
        }

        val element = psiFile.findElementAt(offset) ?: return null

        // Only the leaf and its direct parent are checked; more distant ancestors are not.
        if (element is PsiNameIdentifierOwner) return element.nameIdentifier

        return (element.parent as? PsiNameIdentifierOwner)?.nameIdentifier
    }

    /**
     * Checks whether the specified [element] is a name definition or not.
     */
    open fun isDefinition(element: PsiElement): Boolean {
        // File system items are never treated as definitions.
        when (element) {
            is PsiFileSystemItem -> return false
        }

        // An element with a non-null name counts as a definition; otherwise it counts only when it
        // is its parent's name identifier.
        if (element !is PsiNamedElement || element.name == null) {
            if ((element.parent as? PsiNameIdentifierOwner)?.nameIdentifier != element) return false
        }

        return true
    }


    /**
     * Finds an icon for the element at the specified [range] in the [psiFile].
     */
    open fun findElementIcon(project: Project, psiFile: PsiFile, range: TextRange): Icon? =
        findElementIcon(project, psiFile, range.startOffset)

    open fun findElementIcon(project: Project, psiFile: PsiFile, offset: Int): Icon? {
        // A file without a virtual file gets no icon.
        val vFile: VirtualFile = psiFile.virtualFile ?: return null

        return clientCustomization.navigationSupport.fileIcon(project, vFile)
    }
}
