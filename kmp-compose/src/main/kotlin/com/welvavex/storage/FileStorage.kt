package com.welvavex.storage

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asSkiaBitmap
import com.welvavex.kmp.util.errorLog
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import java.io.File
import java.net.URLConnection
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * The program's files (attachments, captures, project images, downloaded packages) under [rootDirectory]:
 * one folder per [FileType].
 */
open class FileStorage(val rootDirectory: String) {
    enum class FileType(val directory: String) {
        ATTACHMENT("attachments"),
        PROJECT("projects"),
        PROJECT_IMAGE("project_images"),
        EXTERNAL_PACKAGE("packages"),
    }

    /** The folder of [fileType], made when missing. */
    fun getFilesDir(fileType: FileType = FileType.ATTACHMENT): String =
        File(rootDirectory, fileType.directory).apply { mkdirs() }.absolutePath

    fun doesFileExist(path: String): Boolean = File(path).isFile

    fun getFileSize(path: String): Long = File(path).takeIf { it.isFile }?.length() ?: 0L

    fun getFileByteArray(path: String): ByteArray? = File(path).takeIf { it.isFile }?.readBytes()

    /** Copies [sourcePath] to [destinationPath] (replacing it); false when the source is missing or the copy fails. */
    fun copyFile(sourcePath: String, destinationPath: String): Boolean = io("copy $sourcePath") {
        File(destinationPath).parentFile?.mkdirs()
        Files.copy(File(sourcePath).toPath(), File(destinationPath).toPath(), StandardCopyOption.REPLACE_EXISTING)
    }

    /** Moves [sourcePath] to [destinationPath] (replacing it), across disks too. */
    fun moveFile(sourcePath: String, destinationPath: String): Boolean = io("move $sourcePath") {
        File(destinationPath).parentFile?.mkdirs()
        Files.move(File(sourcePath).toPath(), File(destinationPath).toPath(), StandardCopyOption.REPLACE_EXISTING)
    }

    fun renameFilePlatformAgnostic(sourcePath: String, destinationPath: String): Boolean = moveFile(sourcePath, destinationPath)

    fun renameOnStorage(sourcePath: String, destinationPath: String): Boolean = moveFile(sourcePath, destinationPath)

    /** Copies the attachment when it exists; false when it does not. */
    fun copyAttachmentIfExists(sourcePath: String, destinationPath: String): Boolean =
        doesFileExist(sourcePath) && copyFile(sourcePath, destinationPath)

    fun deleteFile(path: String): Boolean = File(path).delete()

    fun saveFile(data: ByteArray, destinationPath: String): Boolean = io("save $destinationPath") {
        File(destinationPath).parentFile?.mkdirs()
        File(destinationPath).writeBytes(data)
    }

    /** Writes [bitmap] as the image file its name says: JPEG for `.jpg`/`.jpeg`, else PNG. */
    fun saveFile(bitmap: ImageBitmap, valuesFilePath: String): Boolean {
        val jpeg = File(valuesFilePath).extension.lowercase() in setOf("jpg", "jpeg")
        val bytes = Image.makeFromBitmap(bitmap.asSkiaBitmap())
            .encodeToData(if (jpeg) EncodedImageFormat.JPEG else EncodedImageFormat.PNG)?.bytes ?: return false
        return saveFile(bytes, valuesFilePath)
    }

    /** The MIME type of a file, from its name (and content when the name says nothing). */
    fun getContentTypeForAttachment(path: String): String =
        URLConnection.guessContentTypeFromName(File(path).name)
            ?: runCatching { Files.probeContentType(File(path).toPath()) }.getOrNull()
            ?: "application/octet-stream"

    private fun io(what: String, block: () -> Unit): Boolean = try {
        block()
        true
    } catch (e: Exception) {
        errorLog("FileStorage: $what failed: ${e.message}")
        false
    }
}
