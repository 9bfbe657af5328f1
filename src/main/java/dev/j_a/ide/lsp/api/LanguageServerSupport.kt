/*
 * Declares what a language server integration provides: identity and display values, a logger, its
 * plugin descriptor and a coroutine scope, plus an optional suspending per-project preparation
 * step and a callback for each opened file.
 */
package dev.j_a.ide.lsp.api

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

public interface LanguageServerSupport {

    public val id: String
    public val displayName: String
    public val serverTypeIcon: Icon?

    public val logger: Logger
    public val pluginDescriptor: PluginDescriptor

    public val pluginScope: CoroutineScope

    @RequiresBackgroundThread
    public suspend fun prepare(project: Project) { }

    @RequiresBackgroundThread
    public fun fileOpened(project: Project, file: VirtualFile, serverStarter: LanguageServerStarter)


    /**
     * Handed to fileOpened so an implementation can request that the server described by a
     * descriptor is running.
     */
    public interface LanguageServerStarter {
        public fun ensureStarted(serverDescriptor: LanguageServerDescriptor<*>)
    }
}
