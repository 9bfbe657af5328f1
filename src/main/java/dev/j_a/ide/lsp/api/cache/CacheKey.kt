package dev.j_a.ide.lsp.api.cache

/**
 * Cache key used to store (or receive) data in [LanguageServerCacheManager].
 */
public interface CacheKey {
    /**
     * Keys are used in a concurrent map, so implementations need value-based equals and hashCode.
     */
    public val name: String
    public val uri: String?
}
