// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.util.containers

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

object CollectionFactory {
    /**
     * Values are held strongly here, while IntelliJ's soft map can drop them under memory
     * pressure.
     */
    @JvmStatic
    fun <K : Any, V : Any> createConcurrentSoftMap(): ConcurrentMap<K, V> = ConcurrentHashMap()
}
