/*
 * Writes log lines to a file under documentRoot, and falls back to standard output until
 * initLogging has opened a stream. initLogging first rolls an oversized log over to the backup
 * name. It then opens the file for appending and stores the stream in target, which log and
 * clearLogFile share.
 */
package com.welvavex.kmp.util

import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import unnamed.documentRoot

/**
 * Null until initLogging runs; while it is null, log prints to standard output.
 */
private var target: PrintStream? = null

fun initLogging(fileName: String) {
    val logFile = File(documentRoot, fileName)
    checkAndBackupLogFile(logFile)
    val docRoot = File(documentRoot)
    if (!docRoot.isDirectory) {
        docRoot.mkdirs()
    }
    val file = File(docRoot, fileName)
    val fos = FileOutputStream(file, true)
    target = PrintStream(fos)
}

fun clearLogFile(fileName: String) {
    val file = File(documentRoot, fileName)
    // Does nothing when the log file is absent; otherwise it removes the backup and the log and
    // reopens an empty file through initLogging.
    if(file.exists()) {
        clearBackupFile()
        target?.close()
        file.delete()
        initLogging(fileName)
    }
}

fun clearBackupFile() {
    val backup = File(documentRoot, BACKUP_FILE_NAME)
    if (backup.exists()){
        backup.delete()
    }
}

fun log(level: Int, levelName: String, message: String, throwable: Throwable? = null) {
    // A lower intCode is more verbose: with threshold INFO (1), DEBUG (0) messages are dropped and
    // WARN (2) messages pass.
    if (logLevelStateFlow.value.intCode <= level) {
        val output = DateTimeFormatter.ISO_INSTANT.format(ZonedDateTime.now()) + " " + levelName + ": " + message +
            (if (throwable != null) " ${throwable.message} ${throwable.stackTraceToString()}" else "")
        target?.let { out ->
            with(out) {
                println(output)
                flush()
            }
        } ?: println(output)
    }
}

private fun checkAndBackupLogFile(logFile: File) {
    // Rolls over once the file reaches LOG_FILE_MAX_SIZE_BYTES, replacing any older backup, so
    // only one backup file name is ever used.
    if (logFile.exists() && logFile.length() >= LOG_FILE_MAX_SIZE_BYTES) {
        target?.close()
        deleteBackupFile(logFile)
        val backupFile = File(logFile.parent, BACKUP_FILE_NAME)
        logFile.renameTo(backupFile)
    }
}

private fun deleteBackupFile(logFile: File) {
    val backupFile = File(logFile.parent, BACKUP_FILE_NAME)
    if (backupFile.exists()) {
        try {
            val deleted = backupFile.delete()
            if (deleted) {
                info("Backup file deleted successfully.")
            } else {
                info("Failed to delete backup file.")
            }
        } catch (e: Exception) {
            info("Failed to delete backup file: ${e.message}")
        }
    }
}
