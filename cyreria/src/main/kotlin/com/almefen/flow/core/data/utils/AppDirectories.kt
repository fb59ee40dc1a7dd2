package com.almefen.flow.core.data.utils

import com.almefen.flow.core.data.BuildConfig
import java.io.File

/**
 * The user's app folder (setting APP_DIR, by default ~/.cyreria): the database file and the
 * recordings live there.
 */
object AppDirectories {
    fun getAppDirectory(): File =
        File(BuildConfig.setting("APP_DIR", File(System.getProperty("user.home"), ".cyreria").path)).apply { mkdirs() }

    fun getDatabasePath(): String = File(getAppDirectory(), "cyreria.db").absolutePath

    fun getRecordingsDirectory(): File = File(getAppDirectory(), "recordings").apply { mkdirs() }

    /** The path of the recording [fileName] on this machine, or null when it is not there. */
    fun getRecordingPath(fileName: String): String? =
        File(getRecordingsDirectory(), fileName).takeIf { it.isFile }?.absolutePath
}
