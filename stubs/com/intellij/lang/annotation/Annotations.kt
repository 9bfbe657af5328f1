// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.lang.annotation

import com.intellij.codeInsight.intention.IntentionAction

class HighlightSeverity private constructor(val name: String, val myVal: Int) {
    override fun toString(): String = name

    companion object {
        @JvmField val INFORMATION = HighlightSeverity("INFORMATION", 10)
        @JvmField val WEAK_WARNING = HighlightSeverity("WEAK WARNING", 200)
        @JvmField val WARNING = HighlightSeverity("WARNING", 300)
        @JvmField val ERROR = HighlightSeverity("ERROR", 400)
    }
}

interface AnnotationBuilder {
    fun withFix(fix: IntentionAction): AnnotationBuilder
}
