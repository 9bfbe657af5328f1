package dev.j_a.ide.lsp.api.statusBar

/**
 * The state of a language server configuration.
 */
enum class LanguageServerStatus {
    Starting,
    Running,
    Stopped,

    /** The server could not be started, or it exited while it was in use. */
    Failed,
}
