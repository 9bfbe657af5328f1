package dev.j_a.ide.lsp.api.features.codeAction

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Intention backed by a fixed language server action adapter.
 */
class StaticLanguageServerIntention(
    override val adapter: LanguageServerActionAdapter,
) : LanguageServerIntention() {
    /**
     * Available when the adapter is enabled and has a non-empty title.
     */
    override fun isAvailable(
        project: Project,
        editor: Editor?,
        file: PsiFile?,
    ): Boolean = adapter.isEnabled && adapter.title.isNotEmpty()

    /**
     * The editor is not passed on; the adapter gets only the project and a possibly null file.
     */
    override fun invoke(
        project: Project,
        editor: Editor?,
        file: PsiFile?,
    ) = adapter.execute(project, file)
}
