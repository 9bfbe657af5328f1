// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import java.util.concurrent.ConcurrentHashMap

/** One document a file, loaded from disk on first use. */
class FileDocumentManager private constructor() {
    /**
     * Documents are kept for good in this map, unlike the platform, which lets unmodified
     * documents be garbage-collected.
     */
    private val documents = ConcurrentHashMap<VirtualFile, Document>()

    fun getDocument(file: VirtualFile): Document? =
        if (file.isDirectory || !file.isValid) null else documents.computeIfAbsent(file) { DocumentImpl(String(it.contentsToByteArray(), it.charset)) }

    companion object {
        private val instance = FileDocumentManager()

        @JvmStatic
        fun getInstance(): FileDocumentManager = instance
    }
}

interface FileEditorManagerListener {
    fun fileOpened(source: FileEditorManager, file: VirtualFile) {}

    companion object {
        @JvmField
        val FILE_EDITOR_MANAGER: Topic<FileEditorManagerListener> = Topic.create("file editor events", FileEditorManagerListener::class.java)
    }
}

class OpenFileDescriptor(val project: Project, val file: VirtualFile)

/** The open files of a project: opening one publishes [FileEditorManagerListener.fileOpened]. */
@Service(Service.Level.PROJECT)
class FileEditorManager(private val project: Project) {
    private val editors = LinkedHashMap<VirtualFile, Editor>()

    val openFiles: Array<VirtualFile> get() = synchronized(editors) { editors.keys.toTypedArray() }

    /**
     * focusEditor is ignored in this stub, while the platform moves focus to the editor when it is
     * true.
     */
    fun openTextEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean): Editor? {
        val document = FileDocumentManager.getInstance().getDocument(descriptor.file) ?: return null
        val (editor, opened) = synchronized(editors) {
            val existing = editors[descriptor.file]
            (existing ?: TextEditor(document).also { editors[descriptor.file] = it }) to (existing == null)
        }
        if (opened) project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, descriptor.file)
        return editor
    }

    private class TextEditor(override val document: Document) : Editor, CaretModel {
        override val caretModel: CaretModel get() = this
        override var offset: Int = 0

        override fun moveToOffset(offset: Int) {
            this.offset = offset.coerceIn(0, document.textLength)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): FileEditorManager = project.service()
    }
}
