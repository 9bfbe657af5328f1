package dev.j_a.ide.lsp.api.descriptor

import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri

/**
 * Returns an URI for the given [file]
 *
 * @return null if [file] is not bound to a virtual file
 */
fun LanguageServerConfiguration<*>.uriFromClientPsiFile(
  file: PsiFile
): DocumentUri? {
  // A PsiFile with no virtual file, such as an in-memory one, yields null instead of throwing.
  return file.virtualFile?.let {
    uriFromClient(it)
  }
}
