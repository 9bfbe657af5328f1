// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.util.text

/** Line breaks as the escapes \n and \r. */
fun String.escLBr(): String = replace("\n", "\\n").replace("\r", "\\r")
