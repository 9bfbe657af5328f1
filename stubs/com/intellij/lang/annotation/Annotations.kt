// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.lang.annotation

import com.intellij.codeInsight.intention.IntentionAction

/**
 * These severities carry no rank, so they cannot be ordered as IntelliJ's can.
 */
class HighlightSeverity private constructor(val name: String) {
    override fun toString(): String = name

    companion object {
        @JvmField val INFORMATION = HighlightSeverity("INFORMATION")
        @JvmField val WEAK_WARNING = HighlightSeverity("WEAK WARNING")
        @JvmField val WARNING = HighlightSeverity("WARNING")
        @JvmField val ERROR = HighlightSeverity("ERROR")
    }
}

interface AnnotationBuilder {
    fun withFix(fix: IntentionAction): AnnotationBuilder
}
