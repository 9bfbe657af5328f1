package dev.j_a.ide.lsp.api.descriptor

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresReadLock
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Interface for obtaining remote file. Implementations are passed to [LanguageServerDescriptor] to provide custom logic for scenarios
 * where you need to load the content of a file which is not available in
 * local file system.
 */
interface LanguageServerDescriptorFileSupport<T : LanguageServer> {

  /**
   * Finds a file by URI.
   *
   * @param uri file URI.
   * @param configuration language server to be linked with the file.
   * @return resolved file or null if a file with a specified URI was not found.
   */
  fun findFile(uri: DocumentUri, configuration: LanguageServerConfiguration<out T>): VirtualFile?

  /**
   * Asynchronously finds a file by URI.
   *
   * @param uri - File URI.
   * @return resolved file or null if a file with a specified URI was not found.
   */
  suspend fun findFileAsync(
    uri: DocumentUri,
    configuration: LanguageServerConfiguration<out T>
  ): VirtualFile? = findFile(uri, configuration)

  /**
   * Local file support implementation which uses [local file system][LocalFileSystem] for resolving files.
   */
  object LOCAL : LanguageServerDescriptorFileSupport<LanguageServer> {

    // Only the "file" scheme resolves. Every other scheme returns null, so remote or virtual files
    // need a custom implementation.
    override fun findFile(
      uri: DocumentUri,
      configuration: LanguageServerConfiguration<out LanguageServer>
    ): VirtualFile? {
      return when (uri.scheme) {
        "file" -> findLocalFile(uri.clientPath)
        else -> null
      }
    }

    // Callers must hold a read lock; the assertion below fails otherwise.
    @RequiresReadLock
    private fun findLocalFile(filePath: String): VirtualFile? {
      ThreadingAssertions.assertReadAccess()
      // findFileByPath does not refresh the VFS, so a file created on disk but not yet seen by the
      // VFS resolves to null.
      return LocalFileSystem.getInstance().findFileByPath(filePath)
    }
  }

}
