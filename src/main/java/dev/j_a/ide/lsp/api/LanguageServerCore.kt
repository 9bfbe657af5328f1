package dev.j_a.ide.lsp.api

import com.intellij.openapi.diagnostic.Logger

/** The library's own log, for what concerns no particular server. */
val lspCoreLogger: Logger = Logger.getInstance("#dev.j_a.ide.lsp")
