// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.ComponentManagerImpl
import com.intellij.openapi.extensions.PluginDescriptors
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.MessageBus
import java.nio.file.Path

interface DumbAware

interface Project : ComponentManager {
    val name: String
    val basePath: String?
    val isDisposed: Boolean
    val messageBus: MessageBus
}

private class ProjectImpl(override val basePath: String) : ComponentManagerImpl("projectService"), Project {
    override val name: String = Path.of(basePath).fileName.toString()
    override val messageBus = MessageBus()

    @Volatile
    override var isDisposed = false

    override fun dispose() {
        isDisposed = true
    }

    override fun toString(): String = "Project $name"
}

fun Project.guessProjectDir(): VirtualFile? = basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }

class ProjectManager private constructor() {
    /** Opens the folder as a project; the project listeners of plugin.xml are subscribed to its bus. */
    fun loadAndOpenProject(path: String): Project = ProjectImpl(Path.of(path).toAbsolutePath().normalize().toString()).also { project ->
        for (listener in PluginDescriptors.named("projectListeners.listener")) {
            project.messageBus.subscribe(listener.getValue("topic"), PluginDescriptors.instantiate(listener.getValue("class"), project))
        }
    }

    /** Disposes the project's services, then the project. */
    fun closeAndDispose(project: Project) = Disposer.dispose(project as ProjectImpl)

    companion object {
        private val instance = ProjectManager()

        @JvmStatic
        fun getInstance(): ProjectManager = instance
    }
}
