// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.codeInspection

enum class ProblemHighlightType { LIKE_UNUSED_SYMBOL, LIKE_DEPRECATED }
