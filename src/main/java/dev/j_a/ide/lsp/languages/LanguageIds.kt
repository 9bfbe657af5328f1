package dev.j_a.ide.lsp.languages

/**
 * LSP language identifiers (`TextDocumentItem.languageId`) by file name.
 */
object LanguageIds {
    private val byExtension = mapOf(
        "c" to "c", "h" to "c", "cpp" to "cpp", "cc" to "cpp", "hpp" to "cpp", "cs" to "csharp", "css" to "css",
        "go" to "go", "html" to "html", "java" to "java", "js" to "javascript", "mjs" to "javascript", "cjs" to "javascript",
        "jsx" to "javascriptreact", "json" to "json", "kt" to "kotlin", "kts" to "kotlin", "lua" to "lua", "md" to "markdown",
        "php" to "php", "py" to "python", "rb" to "ruby", "rs" to "rust", "scss" to "scss", "sh" to "shellscript",
        "sql" to "sql", "swift" to "swift", "ts" to "typescript", "mts" to "typescript", "cts" to "typescript",
        "tsx" to "typescriptreact", "txt" to "plaintext", "xml" to "xml", "yaml" to "yaml", "yml" to "yaml",
    )

    /**
     * The language id of a known extension; else the extension itself, or `plaintext` for a name without one.
     */
    @JvmStatic
    fun byFileNameWithFallback(fileName: String): String {
        val extension = fileName.substringAfterLast('.', "").lowercase()
        return byExtension[extension] ?: extension.ifEmpty { "plaintext" }
    }
}
