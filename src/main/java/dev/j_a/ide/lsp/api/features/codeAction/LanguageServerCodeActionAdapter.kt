package dev.j_a.ide.lsp.api.features.codeAction

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener.EditorRefreshReason
import dev.j_a.ide.lsp.api.command.LanguageServerCommand
import dev.j_a.ide.lsp.api.descriptor.uriFromClientPsiFile
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.ExecuteCommandParams
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * A code action of the server (a [CodeAction], or a bare [Command]) for the intentions and quick fixes of the IDE.
 */
class LanguageServerCodeActionAdapter(
    private val configuration: LanguageServerConfiguration<*>,
    private val action: Either<Command, CodeAction>
) : LanguageServerActionAdapter {
    private val codeAction: CodeAction? get() = action.right

    private val command: Command? get() = if (action.isLeft) action.left else action.right.command

    override val title: String get() = action.map({ it.title }, { it.title })

    override val isPreferred: Boolean get() = codeAction?.isPreferred == true

    override val isEnabled: Boolean get() = codeAction?.disabled == null

    override val actionKind: String? get() = codeAction?.kind

    /**
     * Applies the action's edit in a write command, runs its command, and publishes [EditorRefreshReason.CodeActionExecuted].
     */
    override fun execute(project: Project, file: PsiFile?) {
        WriteCommandAction.runWriteCommandAction(project) { applyInsideWriteAction(project) }
        command?.let { LanguageServerCommand.executeCommand(configuration, ExecuteCommandParams(it.command, it.arguments)) }
        val uri = file?.let { configuration.uriFromClientPsiFile(it) }
        LanguageServerRefreshListener.publishRefresh(project, configuration, EditorRefreshReason.CodeActionExecuted, uri)
    }

    override fun applyInsideWriteAction(project: Project) {
        WorkspaceEdits.apply(configuration, codeAction?.edit)
    }

    /**
     * The file's text before and after the action's edits of it; the empty preview when it does not change the file.
     */
    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo? {
        val uri = configuration.uriFromClientPsiFile(file) ?: return IntentionPreviewInfo.EMPTY
        val edits = WorkspaceEdits.textEdits(codeAction?.edit).entries
            .filter { configuration.uriFromServer(it.key) == uri }.flatMap { it.value }
        if (edits.isEmpty()) return IntentionPreviewInfo.EMPTY
        val preview = DocumentImpl(file.text)
        WorkspaceEdits.apply(preview, edits)
        return IntentionPreviewInfo.CustomDiff(file.fileType, file.name, file.text, preview.text)
    }
}
