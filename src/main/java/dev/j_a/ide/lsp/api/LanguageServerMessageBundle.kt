/*
 * Loads localized messages from the `messages.LanguageServerMessageBundle` resource bundle on
 * first use and fills `{n}` placeholders with MessageFormat.
 */
package dev.j_a.ide.lsp.api

import java.text.MessageFormat
import java.util.ResourceBundle

object LanguageServerMessageBundle {
    private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.LanguageServerMessageBundle") }

    /**
     * The message of [key], with `{0}`, `{1}`, … replaced by [params].
     */
    @JvmStatic
    fun i18n(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
