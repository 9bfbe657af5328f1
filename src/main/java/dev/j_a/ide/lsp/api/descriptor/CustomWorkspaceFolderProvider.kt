/*
 * Marker subtype of WorkspaceFolderProvider that declares no members of its own.
 */
package dev.j_a.ide.lsp.api.descriptor

interface CustomWorkspaceFolderProvider : WorkspaceFolderProvider
