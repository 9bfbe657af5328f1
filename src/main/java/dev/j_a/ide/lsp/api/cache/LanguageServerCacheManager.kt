/*
 * Caches values per language server configuration in a map stored as user data on that
 * configuration. getOrLoad runs the provider as an async job on the project's lifecycle scope with
 * the IO dispatcher and stores the Deferred, so callers with equal keys share one load. getCached
 * never waits and returns only a finished, successful result. Each entry keeps the configuration's
 * modification count and counts as absent once that count differs.
 */
package dev.j_a.ide.lsp.api.cache

import com.intellij.openapi.util.Key
import com.intellij.util.containers.CollectionFactory
import dev.j_a.ide.lsp.PluginKey
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.lspCoreLogger
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.lifecycle.LifecycleService
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Generic class for managing cached data. The cache is stored with a [LanguageServerConfiguration]
 * and cached values are dropped when the configuration's modification count changes.
 */
public object LanguageServerCacheManager {

    private val PLUGIN_CACHE_KEY: Key<CacheData> = PluginKey.create<CacheData>("dev.j_a.lsp.CacheManager")

    @JvmStatic
    public fun key(name: String, uri: DocumentUri?, vararg additionalData: Any): CacheKey {
        // Spreading copies the varargs into a new array; key("hover", uri, 3, true) equals a
        // second key("hover", uri, 3, true) because TrackedKey compares the arrays by content.
        return TrackedKey(name, uri?.getServerUri(), if (additionalData.isEmpty()) emptyArray() else arrayOf(*additionalData))
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    public fun <T> getCached(configuration: LanguageServerConfiguration<*>, cacheKey: CacheKey): T? {
        val data = configuration.getUserData<CacheData>(PLUGIN_CACHE_KEY) ?: return null
        val value = data.getCached(cacheKey, modificationCount(configuration)) ?: return null
        // A failed job also reports isCancelled, so only a successful result is returned; a load
        // still running yields null.
        if (value.asyncData.isCompleted && !value.asyncData.isCancelled) return value.asyncData.getCompleted() as T
        return null
    }

    @JvmStatic
    public suspend fun <T> getOrLoad(configuration: LanguageServerConfiguration<*>, cacheKey: CacheKey, dataProvider: suspend () -> T): T? {
        val project = configuration.project

        // If another caller stored CacheData first, that instance is returned, so concurrent first
        // calls share one map.
        val data = configuration.putUserDataIfAbsent<CacheData>(PLUGIN_CACHE_KEY, CacheData())
        val modificationCount = modificationCount(configuration)
        // The job lives in the project scope rather than the caller's, so a cancelled caller stops
        // waiting without cancelling the shared load.
        return data.load(cacheKey, LifecycleService.projectScope(project), modificationCount, dataProvider)
    }

    private fun modificationCount(configuration: LanguageServerConfiguration<*>): Long {
        return configuration.getModificationCount()
    }

    private data class CacheValue(val asyncData: Deferred<Any?>, val modificationCount: Long, val createdAt: Long)

    private class CacheData {

        private val data: ConcurrentMap<CacheKey, CacheValue> = CollectionFactory.createConcurrentSoftMap()

        fun getCached(key: CacheKey, modificationCount: Long): CacheValue? {
            val value = data[key]
            // Stale entries are hidden here but stay in the map until load removes them.
            return if (value == null || value.modificationCount != modificationCount) null else value
        }

        suspend fun <T> load(key: CacheKey, serverScope: CoroutineScope, modificationCount: Long, dataProvider: suspend () -> T): T? {
            val value = data[key]
            if (value != null && (value.modificationCount != modificationCount || value.asyncData.isCancelled)) {
                // The two-argument remove deletes only if the key still maps to this exact value,
                // leaving alone an entry another caller just replaced.
                data.remove(key, value)
            }

            try {
                // Callers racing on the same key get the single CacheValue created here and await
                // the same Deferred.
                val v = data.computeIfAbsent(key) {
                    CacheValue(
                        asyncData = serverScope.async(Dispatchers.IO) {
                            dataProvider()
                        },
                        modificationCount = modificationCount,
                        createdAt = System.currentTimeMillis()
                    )
                }
                @Suppress("UNCHECKED_CAST")
                return v.asyncData.await() as T
            } catch (e: CancellationException) {
                // The coroutines CancellationException is an alias of this type, so cancellation
                // propagates instead of becoming null.
                throw e
            } catch (e: Exception) {
                // Because a failed Deferred reports isCancelled, the next load for this key
                // removes it and runs the provider again.
                lspCoreLogger.debug("Failed to load value for key $key", e)
                return null
            }
        }
    }

    /**
     * equals and hashCode are overridden because a data class compares arrays by identity;
     * comparing additionalData by content makes keys built separately with equal values match in
     * the map.
     */
    private data class TrackedKey(override val name: String, override val uri: String?, val additionalData: Array<out Any?> = emptyArray()) : CacheKey {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as TrackedKey

            if (name != other.name) return false
            if (uri != other.uri) return false
            if (!additionalData.contentEquals(other.additionalData)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + (uri?.hashCode() ?: 0)
            result = 31 * result + additionalData.contentHashCode()
            return result
        }
    }
}
