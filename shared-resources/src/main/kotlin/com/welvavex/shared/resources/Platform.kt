package com.welvavex.shared.resources

import dev.icerock.moko.resources.FileResource
import java.io.File

/** The separator of file path parts on this system: "\" on Windows, "/" elsewhere. */
val FILE_PATH_SEPARATOR: String get() = File.separator

/** The folder that holds the application's documents, map captures and thumbnails, under the user's home. */
val documentRoot: String get() = File(System.getProperty("user.home"), "Welvavex Unity Field Cache").absolutePath

fun isMac(): Boolean = System.getProperty("os.name").contains("mac", ignoreCase = true)

/** The text of a bundled file resource. */
fun getAsString(file: FileResource): String = file.readText()
