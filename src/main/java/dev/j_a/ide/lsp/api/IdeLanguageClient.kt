package dev.j_a.ide.lsp.api

/**
 * The client side of a language server connection, made for each server that a [LanguageServerConfiguration] starts.
 *
 * The library's client is a [dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageClient].
 */
interface IdeLanguageClient
