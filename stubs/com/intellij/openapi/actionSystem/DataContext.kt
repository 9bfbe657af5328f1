// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

fun interface DataContext {
    fun getData(dataId: String): Any?
}

class DataKey<T> private constructor(val name: String) {
    @Suppress("UNCHECKED_CAST")
    fun getData(dataContext: DataContext): T? = dataContext.getData(name) as T?

    companion object {
        @JvmStatic
        fun <T> create(name: String): DataKey<T> = DataKey(name)
    }
}

object CommonDataKeys {
    @JvmField val EDITOR: DataKey<Editor> = DataKey.create("editor")
    @JvmField val PSI_FILE: DataKey<PsiFile> = DataKey.create("psi.File")
}
