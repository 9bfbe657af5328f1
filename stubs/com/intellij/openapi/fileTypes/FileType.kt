// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.fileTypes

import com.intellij.icons.AllIcons
import javax.swing.Icon

interface FileType {
    val icon: Icon?
}

class PlainTextFileType private constructor() : FileType {
    override val icon: Icon = AllIcons.FileTypes.Text

    companion object {
        @JvmField
        val INSTANCE = PlainTextFileType()
    }
}
