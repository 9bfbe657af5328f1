// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.vfs

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.Path

/** A file of the local file system. */
class VirtualFile internal constructor(private val file: Path) {
    val name: String get() = file.fileName?.toString() ?: file.toString()
    val path: String get() = file.toString().replace('\\', '/')
    val extension: String? get() = name.substringAfterLast('.', "").ifEmpty { null }
    val isDirectory: Boolean get() = Files.isDirectory(file)
    val isValid: Boolean get() = Files.exists(file)
    /**
     * Both values are fixed in this stub, unlike the platform, which detects a file's charset and
     * file type.
     */
    val charset: Charset get() = Charsets.UTF_8
    val fileType: FileType get() = PlainTextFileType.INSTANCE

    fun toNioPath(): Path = file
    fun contentsToByteArray(): ByteArray = Files.readAllBytes(file)

    override fun equals(other: Any?): Boolean = other is VirtualFile && other.file == file
    override fun hashCode(): Int = file.hashCode()
    override fun toString(): String = "file://$path"
}

class LocalFileSystem private constructor() {
    fun findFileByPath(path: String): VirtualFile? = Path.of(path).toAbsolutePath().normalize().takeIf { Files.exists(it) }?.let(::VirtualFile)

    companion object {
        private val instance = LocalFileSystem()

        @JvmStatic
        fun getInstance(): LocalFileSystem = instance
    }
}
