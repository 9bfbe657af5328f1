// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

open class Logger(name: String) {
    private val delegate = java.util.logging.Logger.getLogger(name)

    open val isDebugEnabled: Boolean get() = delegate.isLoggable(Level.FINE)

    open fun debug(message: String?, t: Throwable? = null) = delegate.log(Level.FINE, message, t)
    open fun info(message: String?, t: Throwable? = null) = delegate.log(Level.INFO, message, t)
    open fun warn(message: String?, t: Throwable? = null) = delegate.log(Level.WARNING, message, t)

    companion object {
        // Unlike IntelliJ's Logger, this sets the JDK SimpleFormatter format for the whole process
        // unless it is already set.
        init {
            if (System.getProperty("java.util.logging.SimpleFormatter.format") == null)
                System.setProperty("java.util.logging.SimpleFormatter.format", "%4\$s %3\$s: %5\$s%6\$s%n")
        }

        @JvmStatic
        fun getInstance(category: String): Logger = Logger(category)

        @JvmStatic
        fun getInstance(category: Class<*>): Logger = Logger("#" + category.name)
    }
}
