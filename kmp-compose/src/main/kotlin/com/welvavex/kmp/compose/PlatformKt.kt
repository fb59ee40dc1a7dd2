/*
 * Shared Compose helpers: hex colour parsing, permission requests that route denials to callbacks,
 * and two ways of tying the Windows touch keyboard to a field, by press release or by focus
 * changes.
 */
@file:JvmName("PlatformKt")

package com.welvavex.kmp.compose

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import com.welvavex.kmp.permissions.DeniedAlwaysException
import com.welvavex.kmp.permissions.DeniedException
import com.welvavex.kmp.permissions.Permission
import com.welvavex.kmp.permissions.PermissionsController

const val BASELINE_DPI = 160.0

// A "#RRGGBB" string gets full opacity added.
fun getColorInt(colorString: String): Int = colorString.substring(1).toLong(16).let {
    // The hex digits after the first character are parsed, and a 7-character string gets alpha
    // 0xFF, so "#FF0000" becomes 0xFFFF0000, which is -65536 as an Int. A 9-character string such
    // as "#80FF0000" keeps its own alpha.
    if (colorString.length == 7) it.or(0x00000000ff000000) else it
}.toInt()

suspend fun requestPermission(
    permissionsController: PermissionsController,
    permission: Permission,
    onAlwaysDenied: () -> Unit = {},
    onDenied: () -> Unit = {}
) {
    // Each denial goes to its matching callback, and any other exception from the controller
    // propagates to the caller.
    try {
        permissionsController.providePermission(permission)
    } catch (deniedAlways: DeniedAlwaysException) {
        onAlwaysDenied.invoke()
    } catch (denied: DeniedException) {
        onDenied.invoke()
    }
}

@Composable
fun AddOnScreenKeyboardSupportClick(
    interactionSource: InteractionSource,
    onScreenKeyboardEnabled: Boolean,
) {
    if (isWindows() && onScreenKeyboardEnabled) {
        // The effect is keyed on the source, so a new source restarts collection, and each press
        // release shows the keyboard.
        LaunchedEffect(interactionSource) {
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is PressInteraction.Release -> {
                        if (onScreenKeyboardEnabled) {
                            OnScreenKeyboard.show()
                        }
                    }
                }
            }
        }
    }
}

fun Modifier.addOnScreenKeyboardSupport(
    onScreenKeyboardEnabled: Boolean,
    hideImmediately: Boolean = true
): Modifier {
    return if (isWindows() && onScreenKeyboardEnabled) {
        // Gaining focus shows the keyboard and losing it hides it, either immediately or after the
        // delay; otherwise the modifier is returned unchanged.
        onFocusChanged {
            if (it.hasFocus) {
                OnScreenKeyboard.show()
            } else {
                OnScreenKeyboard.hide(hideImmediately)
            }
        }
    } else {
        this
    }
}
