package com.welvavex.storage

import java.awt.Desktop
import java.awt.GraphicsEnvironment
import java.io.File

/** Opens a file with the program the desktop associates with it. */
open class FileViewHelper {
    /** True when the desktop opened [path]; false when it is missing or the desktop cannot open files. */
    open fun viewAttachment(path: String?, contentType: String?): Boolean {
        val file = path?.let { File(it) }?.takeIf { it.isFile } ?: return false
        if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()) return false
        val desktop = Desktop.getDesktop()
        if (!desktop.isSupported(Desktop.Action.OPEN)) return false
        return runCatching { desktop.open(file) }.isSuccess
    }
}

/** The file helpers the screens and repositories share. */
abstract class FileDependenciesHelperInterface {
    abstract fun getFileStorage(): FileStorage

    val fileStorage: FileStorage
        @JvmName("fileStorageValue") get() = getFileStorage()

    abstract val fileViewHelper: FileViewHelper

    /** The folder of downloaded packages (offline maps, models). */
    fun getExternalPackagesFileDirectoryPath(): String = getFileStorage().getFilesDir(FileStorage.FileType.EXTERNAL_PACKAGE)
}

/** The files under the program's data folder ([rootDirectory]/files). */
class FileDependenciesHelper(rootDirectory: String) : FileDependenciesHelperInterface() {
    private val storage = FileStorage(File(rootDirectory, "files").absolutePath)
    override val fileViewHelper = FileViewHelper()

    override fun getFileStorage(): FileStorage = storage
}
