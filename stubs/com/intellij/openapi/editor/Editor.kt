// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.editor


/** Text with line/offset arithmetic. */
interface Document {
    val text: String
    val charsSequence: CharSequence
    val textLength: Int
    val lineCount: Int
    fun getLineNumber(offset: Int): Int
    fun getLineStartOffset(line: Int): Int
    fun getLineEndOffset(line: Int): Int
    fun replaceString(startOffset: Int, endOffset: Int, text: CharSequence)
}

interface CaretModel {
    val offset: Int
    fun moveToOffset(offset: Int)
}

interface Editor {
    val document: Document
    val caretModel: CaretModel
}
