// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.lang.PlainTextLanguage
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile

interface PsiElement {
    val text: String
    val textRange: TextRange
    val parent: PsiElement?
    val containingFile: PsiFile?
    fun findElementAt(offset: Int): PsiElement?
}

interface PsiNamedElement : PsiElement {
    val name: String?
}

interface PsiNameIdentifierOwner : PsiNamedElement {
    val nameIdentifier: PsiElement?
}

interface PsiFileSystemItem : PsiNamedElement

interface PsiFile : PsiFileSystemItem {
    val virtualFile: VirtualFile?
    val language: Language
    val fileType: FileType
    val textLength: Int
}

abstract class ElementDescriptionLocation

/** Plain-text PSI: a file whose one leaf is its text. */
private class PsiPlainTextFile(override val virtualFile: VirtualFile) : PsiFile {
    private val document = FileDocumentManager.getInstance().getDocument(virtualFile)!!
    private val leaf = object : PsiElement {
        override val text: String get() = this@PsiPlainTextFile.text
        override val textRange: TextRange get() = this@PsiPlainTextFile.textRange
        override val parent: PsiElement get() = this@PsiPlainTextFile
        override val containingFile: PsiFile get() = this@PsiPlainTextFile
        override fun findElementAt(offset: Int): PsiElement? = this@PsiPlainTextFile.findElementAt(offset)
    }

    override val name: String get() = virtualFile.name
    override val text: String get() = document.text
    override val textLength: Int get() = document.textLength
    override val textRange: TextRange get() = TextRange(0, textLength)
    override val parent: PsiElement? get() = null
    override val containingFile: PsiFile get() = this
    /**
     * Every file is plain text here, whereas IntelliJ builds PSI by the language of the file's
     * type.
     */
    override val language: Language get() = PlainTextLanguage.INSTANCE
    override val fileType: FileType get() = virtualFile.fileType

    override fun findElementAt(offset: Int): PsiElement? = if (offset in 0 until textLength) leaf else null

    override fun equals(other: Any?): Boolean = other is PsiPlainTextFile && other.virtualFile == virtualFile
    override fun hashCode(): Int = virtualFile.hashCode()
}

class PsiManager private constructor() {
    /**
     * A new object comes back on each call, equal by virtual file; IntelliJ returns its cached
     * PsiFile.
     */
    fun findFile(file: VirtualFile): PsiFile? = if (file.isDirectory || !file.isValid) null else PsiPlainTextFile(file)

    companion object {
        // A new instance on each call, unlike IntelliJ's single project service.
        @JvmStatic
        fun getInstance(project: Project): PsiManager = PsiManager()
    }
}
