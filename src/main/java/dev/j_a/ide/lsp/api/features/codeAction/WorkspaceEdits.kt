package dev.j_a.ide.lsp.api.features.codeAction

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.positionEncoding.PositionEncoding
import dev.j_a.ide.lsp.lsp4j.LanguageServerComparators
import org.eclipse.lsp4j.TextEdit
import org.eclipse.lsp4j.WorkspaceEdit

/**
 * Applies the text edits of a [WorkspaceEdit] to the documents of its files.
 */
object WorkspaceEdits {
    /** The text edits of [edit] (`changes` and `documentChanges`) by server URI. */
    @JvmStatic
    fun textEdits(edit: WorkspaceEdit?): Map<String, List<TextEdit>> {
        val edits = LinkedHashMap<String, MutableList<TextEdit>>()
        edit?.changes?.forEach { (uri, changes) -> edits.getOrPut(uri) { mutableListOf() }.addAll(changes) }
        edit?.documentChanges?.mapNotNull { it.left }?.forEach { edits.getOrPut(it.textDocument.uri) { mutableListOf() }.addAll(it.edits) }
        return edits
    }

    /**
     * Applies [edits] to [document], from the last to the first, so that the ranges of the earlier ones stay right.
     */
    @JvmStatic
    fun apply(document: Document, edits: List<TextEdit>) {
        for (edit in edits.sortedWith(compareBy(LanguageServerComparators.PositionComparator) { it: TextEdit -> it.range.start }).asReversed()) {
            val start = PositionEncoding.positionToOffset(document, edit.range.start)
            document.replaceString(start, PositionEncoding.positionToOffset(document, edit.range.end), edit.newText)
        }
    }

    /**
     * Applies the edit to the documents of its files; false when one of them is not found.
     */
    @JvmStatic
    fun apply(configuration: LanguageServerConfiguration<*>, edit: WorkspaceEdit?): Boolean {
        var applied = true
        for ((uri, edits) in textEdits(edit)) {
            val file = configuration.findFile(configuration.uriFromServer(uri))
            val document = file?.let { FileDocumentManager.getInstance().getDocument(it) }
            if (file == null || document == null) {
                applied = false
            } else {
                apply(document, edits)
                configuration.documentChanged(file, document.text)
            }
        }
        return applied
    }

    @JvmStatic
    fun applyInWriteCommand(configuration: LanguageServerConfiguration<*>, edit: WorkspaceEdit?): Boolean {
        var applied = false
        WriteCommandAction.runWriteCommandAction(configuration.project) { applied = apply(configuration, edit) }
        return applied
    }
}
