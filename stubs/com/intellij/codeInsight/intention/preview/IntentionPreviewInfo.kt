// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.codeInsight.intention.preview

import com.intellij.openapi.fileTypes.FileType

open class IntentionPreviewInfo {
    /** A preview that shows the file's text before and after. */
    class CustomDiff(val fileType: FileType, val fileName: String?, val originalText: String, val modifiedText: String) : IntentionPreviewInfo()

    companion object {
        @JvmField
        val EMPTY = IntentionPreviewInfo()
    }
}
