// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon

open class Key<T>(private val name: String) {
    override fun toString(): String = name

    companion object {
        @JvmStatic
        fun <T> create(name: String): Key<T> = Key(name)
    }
}

open class UserDataHolderBase {
    private val data = ConcurrentHashMap<Key<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> getUserData(key: Key<T>): T? = data[key] as T?

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> putUserDataIfAbsent(key: Key<T>, value: T): T = data.putIfAbsent(key, value) as T? ?: value
}

interface ModificationTracker {
    fun getModificationCount(): Long
}

/**
 * No bounds are checked here, unlike the platform's TextRange, which rejects a negative start or
 * an end before the start.
 */
open class TextRange(val startOffset: Int, val endOffset: Int) {
    val length: Int get() = endOffset - startOffset
    val isEmpty: Boolean get() = startOffset == endOffset

    fun grown(lengthDelta: Int): TextRange = TextRange(startOffset, endOffset + lengthDelta)
    fun shiftRight(delta: Int): TextRange = TextRange(startOffset + delta, endOffset + delta)
    fun shiftLeft(delta: Int): TextRange = shiftRight(-delta)
    fun subSequence(sequence: CharSequence): CharSequence = sequence.subSequence(startOffset, endOffset)
    fun substring(text: String): String = text.substring(startOffset, endOffset)

    override fun equals(other: Any?): Boolean = other is TextRange && other.startOffset == startOffset && other.endOffset == endOffset
    override fun hashCode(): Int = startOffset * 31 + endOffset
    override fun toString(): String = "($startOffset,$endOffset)"
}

/** Parent-child disposal: children go first, in reverse order of registration. */
object Disposer {
    private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
    private val disposed = java.util.Collections.newSetFromMap(IdentityHashMap<Disposable, Boolean>())

    @JvmStatic
    fun register(parent: Disposable, child: Disposable) = synchronized(this) {
        children.getOrPut(parent) { mutableListOf() }.add(child)
    }

    @JvmStatic
    fun newDisposable(): Disposable = Disposable { }

    @JvmStatic
    fun dispose(disposable: Disposable) {
        val toDispose = synchronized(this) {
            if (!disposed.add(disposable)) return
            children.remove(disposable).orEmpty()
        }
        toDispose.asReversed().forEach { dispose(it) }
        disposable.dispose()
    }
}

object IconLoader {
    /** No image is loaded: a blank 16x16 icon that remembers its path. */
    @JvmStatic
    fun getIcon(path: String, aClass: Class<*>): Icon = object : Icon {
        override fun paintIcon(c: java.awt.Component?, g: java.awt.Graphics?, x: Int, y: Int) = Unit
        override fun getIconWidth(): Int = 16
        override fun getIconHeight(): Int = 16
        override fun toString(): String = path
    }
}
