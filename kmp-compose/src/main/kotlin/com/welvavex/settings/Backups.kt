package com.welvavex.settings

import com.welvavex.data.repository.dataDirectory
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.documentRoot
import java.awt.Desktop
import java.awt.GraphicsEnvironment
import java.io.File
import java.net.URI
import java.net.URLEncoder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The folder, under the data folder [directory], that holds the backup archives. */
const val BACKUP_DIRECTORY = "backups"

/** The log files the program writes (kmp-core's logging), sent with a backup. */
val LOG_FILES = listOf("UnityField.txt", "UnityFieldBackup.txt")

/**
 * The files to back up: every file in the user folders [dbNames] (relative to [directoryPath]; the
 * databases and their journals), and with [includeLogs] the program's log files.
 */
fun getBackupFiles(directoryPath: String, dbNames: List<String>, includeLogs: Boolean): List<String> {
    val databaseFiles = dbNames.flatMap { name ->
        File(directoryPath, name).walkTopDown().filter { it.isFile }.map { it.absolutePath }.toList()
    }
    val logs = if (includeLogs) LOG_FILES.map { File(documentRoot, it) }.filter { it.isFile }.map { it.absolutePath } else emptyList()
    return databaseFiles + logs
}

/**
 * Packs [files] into `<directory>/backups/<zipName>`; a file under [directory] keeps its path relative to it,
 * any other only its name. Missing files are left out. The archive's path, or null when nothing could be
 * packed.
 */
fun zip(files: List<String>, zipName: String, directory: String): String? {
    val root = File(directory).absoluteFile
    val existing = files.map { File(it).absoluteFile }.filter { it.isFile }
    if (existing.isEmpty()) {
        errorLog("Backup $zipName: none of ${files.size} files exists")
        return null
    }
    val target = File(File(root, BACKUP_DIRECTORY), zipName)
    return try {
        target.parentFile.mkdirs()
        val names = mutableSetOf<String>()
        ZipOutputStream(target.outputStream().buffered()).use { out ->
            existing.forEach { file ->
                val relative = file.relativeToOrNull(root)?.takeUnless { it.path.startsWith("..") }?.invariantSeparatorsPath ?: file.name
                if (names.add(relative)) {
                    out.putNextEntry(ZipEntry(relative))
                    file.inputStream().use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
        }
        info("Backup written: ${target.absolutePath} (${names.size} files)")
        target.absolutePath
    } catch (e: Exception) {
        errorLog("Backup $zipName failed: ${e.message}")
        target.delete()
        null
    }
}

/** Deletes the backup archives of the data folder. */
fun clearBackups(directory: String = dataDirectory()): Boolean = File(directory, BACKUP_DIRECTORY).deleteRecursively()

/** Backups and sending them to support. */
object UploadUtilsJvm {
    fun zip(files: List<String>, zipName: String, directory: String): String? = com.welvavex.settings.zip(files, zipName, directory)

    fun clearBackups(): Boolean = com.welvavex.settings.clearBackups()

    /**
     * Opens the desktop's mail program with [subject] and [body] addressed to [to] (a mail link cannot attach
     * files: the body names [filePath]) and shows the file in the file manager. False when the desktop has
     * no mail program or no display.
     */
    fun sendFileByEmail(filePath: String, to: String, subject: String, body: String): Boolean {
        if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()) return false
        val desktop = Desktop.getDesktop()
        fun enc(s: String) = URLEncoder.encode(s, Charsets.UTF_8).replace("+", "%20")
        val fullBody = "$body\n\n$filePath"
        return runCatching {
            if (desktop.isSupported(Desktop.Action.MAIL)) {
                desktop.mail(URI("mailto:${enc(to)}?subject=${enc(subject)}&body=${enc(fullBody)}"))
            }
            File(filePath).parentFile?.takeIf { it.isDirectory && desktop.isSupported(Desktop.Action.OPEN) }?.let { desktop.open(it) }
            desktop.isSupported(Desktop.Action.MAIL)
        }.getOrElse {
            errorLog("Could not open the mail program: ${it.message}")
            false
        }
    }
}
