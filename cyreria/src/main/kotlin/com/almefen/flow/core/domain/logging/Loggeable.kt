package com.almefen.flow.core.domain.logging

import java.util.logging.Level
import java.util.logging.Logger

/**
 * Logging for any class that implements it, under the class's own name. Messages are built only
 * when their level is enabled (java.util.logging: verbose = FINEST, debug = FINE).
 */
interface Loggeable {
    fun verbose(throwable: Throwable? = null, message: () -> String) = log(Level.FINEST, throwable, message)

    fun debug(throwable: Throwable? = null, message: () -> String) = log(Level.FINE, throwable, message)

    fun info(throwable: Throwable? = null, message: () -> String) = log(Level.INFO, throwable, message)

    fun warn(throwable: Throwable? = null, message: () -> String) = log(Level.WARNING, throwable, message)

    fun error(throwable: Throwable? = null, message: () -> String) = log(Level.SEVERE, throwable, message)

    private fun log(level: Level, throwable: Throwable?, message: () -> String) {
        val logger = Logger.getLogger(this::class.java.name)
        if (logger.isLoggable(level)) logger.log(level, message(), throwable)
    }
}
