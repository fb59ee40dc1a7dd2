/*
 * Installs a downloaded update on the desktop by checking that the file exists and then handing it
 * to the installer for the current operating system. The whole call runs on the provider's IO
 * context. Exceptions thrown along the way are printed and returned as a Result.Failure instead of
 * being propagated.
 */
package com.almefen.flow.core.data.update

import com.almefen.flow.core.data.update.installer.LinuxUpdateInstaller
import com.almefen.flow.core.data.update.installer.MacOSUpdateInstaller
import com.almefen.flow.core.data.update.installer.WindowsUpdateInstaller
import com.almefen.flow.core.data.utils.PlatformUtils
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.update.UpdateInstaller
import com.almefen.flow.core.domain.values.Result
import java.io.File
import kotlinx.coroutines.withContext

/**
 * Desktop implementation of UpdateInstaller domain interface.
 *
 * Installation is delegated to the macOS, Windows or Linux installer.
 */
class DesktopUpdateInstaller(
    private val coroutineContextProvider: CoroutineContextProvider,
) : UpdateInstaller,
    Loggeable {
    /**
     * Install update from the downloaded file.
     * Platform-specific installation logic is delegated to platform installers.
     */
    override suspend fun installUpdate(path: String): Result<Unit> =
        withContext(coroutineContextProvider.io) {
            // Wraps both the file check and the platform installers, so their exceptions come back
            // to the caller as a Result.
            try {
                debug { "Installing update from: $path" }
                val file = File(path)
                // A missing path returns early from withContext with a failure, so no installer is
                // created.
                if (!file.exists()) {
                    return@withContext Result.Failure(Exception("File not found: $file"))
                }

                // Delegate to platform-specific installer
                when {
                    // The checks run in order and the first match wins; a new installer is created
                    // for each call and its Result is returned unchanged.
                    PlatformUtils.isMacOS() -> {
                        MacOSUpdateInstaller().installUpdate(file)
                    }

                    PlatformUtils.isWindows() -> {
                        WindowsUpdateInstaller().installUpdate(file)
                    }

                    PlatformUtils.isLinux() -> {
                        LinuxUpdateInstaller().installUpdate(file)
                    }

                    else -> {
                        // Reached when none of the three platform checks match; the message
                        // includes PlatformUtils.current() to help with diagnosis.
                        Result.Failure(Exception("Unsupported platform: ${PlatformUtils.current()}"))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Result.Failure(e)
            }
        }
}
