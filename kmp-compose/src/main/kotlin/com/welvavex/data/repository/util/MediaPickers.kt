package com.welvavex.data.repository.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import com.welvavex.kmp.util.info
import com.welvavex.storage.FileStorage
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import java.awt.EventQueue
import java.awt.FileDialog
import java.awt.Frame
import java.awt.GraphicsEnvironment
import java.io.File

private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "tif", "tiff")
private val VIDEO_EXTENSIONS = setOf("mp4", "mov", "m4v", "avi", "mkv", "webm", "3gp")

/**
 * The desktop's file chooser: lets the user pick [multiple] files (of [extensions] when given) and gives them,
 * or an empty list when cancelled or when there is no display.
 */
internal fun chooseFiles(title: String, multiple: Boolean, extensions: Set<String>?): List<File> {
    if (GraphicsEnvironment.isHeadless()) return emptyList()
    var chosen: List<File> = emptyList()
    val show = {
        val dialog = FileDialog(null as Frame?, title, FileDialog.LOAD)
        dialog.isMultipleMode = multiple
        if (extensions != null) dialog.setFilenameFilter { _, name -> name.substringAfterLast('.', "").lowercase() in extensions }
        dialog.isVisible = true
        chosen = dialog.files?.toList().orEmpty()
        dialog.dispose()
    }
    if (EventQueue.isDispatchThread()) show() else EventQueue.invokeAndWait(show)
    return chosen
}

/**
 * Runs [show] (a chooser) on a turn of the event queue of its own: a screen's coroutine may run within the window's
 * frame, and a modal dialog opened there leaves the window without redraws once it closes.
 */
private fun onItsOwnTurn(show: () -> Unit) = EventQueue.invokeLater(show)

internal fun File.toDocumentInfo(): DocumentInfo = DocumentInfo(
    path = absolutePath,
    fileName = nameWithoutExtension,
    fileExtension = extension,
)

/** Picks documents from the disk for upload; the screens receive them through [handleOnFileSelected]. */
class PlatformFilePicker(private val chooser: (String, Boolean, Set<String>?) -> List<File> = ::chooseFiles) {
    private val results = MutableSharedFlow<DocumentResult>(extraBufferCapacity = 4)
    val selectedFiles: SharedFlow<DocumentResult> = results.asSharedFlow()

    /** Opens the chooser; a choice is sent to the screen, a cancel sends nothing. */
    fun openFilePicker(documentActionTarget: DocumentActionTarget?, selectionMode: GallerySelectionMode = GallerySelectionMode.MULTIPLE) = onItsOwnTurn {
        val files = chooser("Select documents", selectionMode == GallerySelectionMode.MULTIPLE, null)
        if (files.isEmpty()) return@onItsOwnTurn
        results.tryEmit(DocumentResult(files.map { it.toDocumentInfo() }, null, documentActionTarget, selectionMode))
    }

    @Composable
    fun handleOnFileSelected(onResult: (DocumentResult) -> Unit) {
        val callback = rememberUpdatedState(onResult)
        LaunchedEffect(this) { results.collect { callback.value(it) } }
    }
}

/**
 * Photos and videos for documents. A desktop has no camera app to hand over to: "camera" and "video" pick a
 * photo or video file taken elsewhere and copy it into the program's files under the name the screen chose;
 * "gallery" picks images as they are. Results reach the screen through [onMediaCaptureComplete].
 */
class MediaCaptureManager(
    private val fileStorage: FileStorage,
    private val chooser: (String, Boolean, Set<String>?) -> List<File> = ::chooseFiles,
) {
    private val results = MutableSharedFlow<DocumentResult>(extraBufferCapacity = 4)
    val capturedMedia: SharedFlow<DocumentResult> = results.asSharedFlow()

    fun openGallery(fileName: String, documentActionTarget: DocumentActionTarget?, selectionMode: GallerySelectionMode = GallerySelectionMode.SINGLE) = onItsOwnTurn {
        val files = chooser("Select photos", selectionMode == GallerySelectionMode.MULTIPLE, IMAGE_EXTENSIONS)
        if (files.isEmpty()) return@onItsOwnTurn
        results.tryEmit(DocumentResult(files.map { it.toDocumentInfo() }, CameraDocumentType.GALLERY, documentActionTarget, selectionMode))
    }

    fun openCamera(fileName: String, documentActionTarget: DocumentActionTarget?) =
        captureInto(fileName, documentActionTarget, CameraDocumentType.CAMERA, IMAGE_EXTENSIONS)

    fun openVideoCapture(fileName: String, documentActionTarget: DocumentActionTarget?) =
        captureInto(fileName, documentActionTarget, CameraDocumentType.VIDEO, VIDEO_EXTENSIONS)

    private fun captureInto(fileName: String, target: DocumentActionTarget?, type: CameraDocumentType, extensions: Set<String>) = onItsOwnTurn {
        val source = chooser(if (type == CameraDocumentType.VIDEO) "Select a video" else "Select a photo", false, extensions)
            .firstOrNull() ?: return@onItsOwnTurn
        val name = File(fileName).nameWithoutExtension.ifBlank { source.nameWithoutExtension }
        val destination = File(fileStorage.getFilesDir(), "$name.${source.extension}")
        if (!fileStorage.copyFile(source.absolutePath, destination.absolutePath)) return@onItsOwnTurn
        info("Captured ${type.name.lowercase()} ${destination.name}")
        results.tryEmit(DocumentResult(listOf(destination.toDocumentInfo()), type, target, GallerySelectionMode.SINGLE))
    }

    @Composable
    fun onMediaCaptureComplete(onResult: (DocumentResult) -> Unit) {
        val callback = rememberUpdatedState(onResult)
        LaunchedEffect(this) { results.collect { callback.value(it) } }
    }
}
