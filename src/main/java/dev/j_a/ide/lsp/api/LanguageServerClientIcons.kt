/*
 * Exposes SVG icons loaded by IconLoader from the `/icons` resources next to this class as Java
 * static fields.
 */
package dev.j_a.ide.lsp.api

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object LanguageServerClientIcons {
    @JvmField
    val Value: Icon = IconLoader.getIcon("/icons/value.svg", LanguageServerClientIcons::class.java)

    @JvmField
    val Events: Icon = IconLoader.getIcon("/icons/events.svg", LanguageServerClientIcons::class.java)

    @JvmField
    val Operator: Icon = IconLoader.getIcon("/icons/operator.svg", LanguageServerClientIcons::class.java)
}
