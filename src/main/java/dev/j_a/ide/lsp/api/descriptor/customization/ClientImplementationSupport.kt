package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * The defaults accept every implementation, keep the search scope unchanged and include the
 * element itself.
 */
open class ClientImplementationSupport {
    /**
     * Determines whether [implementation] is a valid target for a goto implementation action
     * for the custom-handled [sourceElement].
     * @return `true` if [implementation] element is a valid implementation target,
     * `false` otherwise.
     */
    @RequiresReadLock
    open fun isValidImplementationItem(sourceElement: PsiElement, implementation: PsiElement): Boolean = true

    /**
     * Computes a search scope for the "Find implementations" action.
     * Reduce the [originalScope] through the addition of
     * [excluded filters][com.intellij.psi.search.GlobalSearchScope.filterWithExcludedDirectories].
     *
     * @return resulting search scope.
     */
    @RequiresReadLock
    open fun implementationSearchScope(project: Project, originalScope: SearchScope): SearchScope = originalScope

    open fun includeSelfInGotoImplementation(): Boolean = true
    /**
     * Delegates to the no-argument overload, so overriding only that one changes both.
     */
    open fun includeSelfInGotoImplementation(element: PsiElement): Boolean = includeSelfInGotoImplementation()

    object Default : ClientImplementationSupport()
}
