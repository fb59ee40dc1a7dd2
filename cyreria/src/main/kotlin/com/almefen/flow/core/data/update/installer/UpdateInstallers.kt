package com.almefen.flow.core.data.update.installer

import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.values.Result
import java.io.File

/**
 * Hands a downloaded installer to the system. Each starts the installer and returns; the
 * installer itself replaces the running program.
 */
abstract class PlatformUpdateInstaller : Loggeable {
    /** The command that starts the installer [file]. */
    protected abstract fun command(file: File): List<String>

    fun installUpdate(file: File): Result<Unit> = try {
        val process = ProcessBuilder(command(file)).inheritIO().start()
        debug { "Started installer ${file.name} (pid ${process.pid()})" }
        Result.Success(Unit)
    } catch (e: Exception) {
        error(e) { "Could not start installer ${file.name}" }
        Result.Failure(e)
    }
}

/** Opens a .dmg or .pkg with Finder / Installer. */
class MacOSUpdateInstaller : PlatformUpdateInstaller() {
    override fun command(file: File) = listOf("open", file.absolutePath)
}

/** Runs an .msi through msiexec, anything else (an .exe setup) directly. */
class WindowsUpdateInstaller : PlatformUpdateInstaller() {
    override fun command(file: File) =
        if (file.extension.equals("msi", ignoreCase = true)) listOf("msiexec", "/i", file.absolutePath)
        else listOf(file.absolutePath)
}

/** Starts an AppImage (made executable first); hands a package (.deb, .rpm) to the desktop's installer. */
class LinuxUpdateInstaller : PlatformUpdateInstaller() {
    override fun command(file: File) =
        if (file.extension.equals("AppImage", ignoreCase = true)) {
            file.setExecutable(true)
            listOf(file.absolutePath)
        } else {
            listOf("xdg-open", file.absolutePath)
        }
}
