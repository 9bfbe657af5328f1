// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.codeInsight

interface TargetElementUtilExtender {
    fun getAllAdditionalFlags(): Int
    fun getAdditionalDefinitionSearchFlags(): Int
    fun getAdditionalReferenceSearchFlags(): Int
}
