/*
 * Call-hierarchy support that takes every behaviour from the shared hierarchy base class
 * unchanged.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

open class DefaultCallHierarchySupport(clientSupport: ClientCustomization) : DefaultLanguageServerHierarchySupport(clientSupport), dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport
