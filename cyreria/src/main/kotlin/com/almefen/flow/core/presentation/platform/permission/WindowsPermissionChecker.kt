/*
 * Checks Windows permissions by reading the current user's registry through JNA; only the
 * microphone is reported, and every other permission counts as Granted.
 */
package com.almefen.flow.core.presentation.platform.permission

import com.sun.jna.platform.win32.Advapi32Util
import com.sun.jna.platform.win32.WinReg
import com.almefen.flow.core.domain.logging.Loggeable

internal class WindowsPermissionChecker : PermissionChecker, Loggeable {

    override fun permissions(): List<Permission> {
        return listOf(Permission.Microphone)
    }

    override fun check(permission: Permission): PermissionStatus {
        return when (permission) {
            Permission.Microphone -> checkMicrophone()
            else -> PermissionStatus.Granted
        }
    }

    /**
     * No explanation state is kept on Windows, so this does nothing.
     */
    override fun markExplanationSeen(permission: Permission): Unit = Unit

    private fun checkMicrophone(): PermissionStatus {
        val status =
            try {
                // Any value other than 1 maps to Denied, so 0 gives Denied; a missing key or any
                // other exception is logged and treated as Granted, leaving enforcement to
                // Windows.
                val micEnabled = Advapi32Util.registryGetIntValue(
                    WinReg.HKEY_CURRENT_USER,
                    "Software\\Microsoft\\Windows\\CurrentVersion\\CapabilityAccessManager\\ConsentStore\\microphone",
                    "Value"
                )
                if (micEnabled == 1) PermissionStatus.Granted else PermissionStatus.Denied
            } catch (e: Exception) {
                warn(e) { "Error checking microphone permission" }

                debug { "Assuming it's granted and let Windows handle it" }
                PermissionStatus.Granted
            }
        return status
    }
}
