/*
 * Holds the shared log threshold and level-specific wrappers. The wrappers format an optional
 * prefix as "prefix - message" and pass the level's intCode and name to log.
 */
package com.welvavex.kmp.util

import com.welvavex.kmp.core.BaseResult
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Global threshold read on every log call; it defaults to INFO, so debug output stays off until
 * this is lowered to DEBUG.
 */
val logLevelStateFlow = MutableStateFlow(LogLevel.INFO)

fun isLoggable(level: LogLevel) = logLevelStateFlow.value.intCode <= level.intCode

fun debug(message: String, throwable: Throwable? = null) =
    log(LogLevel.DEBUG.intCode, "DEBUG", message, throwable)

fun debug(prefix: String, message: String, throwable: Throwable? = null) =
    debug("$prefix - $message", throwable)

fun info(message: String) = info(message, null)

fun info(prefix: String, message: String) = info("$prefix - $message")

fun info(prefix: String, message: String, throwable: Throwable? = null) =
    info("$prefix - $message", throwable)

fun info(message: String, throwable: Throwable? = null) =
    log(LogLevel.INFO.intCode, "INFO", message, throwable)

fun warn(message: String, throwable: Throwable? = null) =
    log(LogLevel.WARN.intCode, "WARN", message, throwable)

fun errorLog(message: String, throwable: Throwable? = null) =
    log(LogLevel.ERROR.intCode, "ERROR", message, throwable)

fun errorLog(prefix: String, message: String, throwable: Throwable? = null) =
    errorLog("$prefix - $message", throwable)

/**
 * Logs only the result's errorCode, with no throwable.
 */
fun errorLog(prefix: String, result: BaseResult) = errorLog("$prefix - ${result.errorCode}", null)

const val LOG_FILE_NAME = "UnityField.txt"
const val BACKUP_FILE_NAME = "UnityFieldBackup.txt"
const val ONE_KB_IN_BYTES = 1024L
const val ONE_MB_IN_BYTES = 1024 * 1024L
/**
 * 5 * 1024 * 1024 = 5,242,880 bytes; checkAndBackupLogFile rolls the log over at or above this
 * size.
 */
const val LOG_FILE_MAX_SIZE_BYTES: Long = ONE_MB_IN_BYTES * 5
