// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.util.concurrency.annotations

annotation class RequiresBackgroundThread
annotation class RequiresReadLock
annotation class RequiresWriteLock
