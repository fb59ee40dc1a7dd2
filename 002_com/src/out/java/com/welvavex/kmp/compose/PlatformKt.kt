/*
 * Converts hex color strings to ARGB ints and requests a permission, sending each kind of denial
 * to its own callback. On Windows with the keyboard option enabled, it also shows the on-screen
 * keyboard when a press is released on a source, or through a modifier on focus gain, hiding it on
 * focus loss.
 */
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

fun getColorInt(colorString: String): Int {
    // substring(1) drops the leading '#', so "#FF8000" parses to 0xFF8000; the alpha step then
    // makes 0xFFFF8000, which toInt turns negative, as ARGB ints are.
    var colorLong = colorString.substring(1).toLong(16)
    // "#RRGGBB" carries no alpha, so make it fully opaque
    if (colorString.length == 7) {
        colorLong = colorLong or 0xff000000L
    }
    return colorLong.toInt()
}

suspend fun requestPermission(
    permissionsController: PermissionsController,
    permission: Permission,
    onAlwaysDenied: () -> Unit = {},
    onDenied: () -> Unit = {},
) {
    try {
        permissionsController.providePermission(permission)
    } catch (deniedAlways: DeniedAlwaysException) {
        onAlwaysDenied()
    } catch (denied: DeniedException) {
        onDenied()
    }
}

@Composable
fun AddOnScreenKeyboardSupportClick(
    interactionSource: InteractionSource,
    onScreenKeyboardEnabled: Boolean
) {
    if (isWindows() && onScreenKeyboardEnabled) {
        // Keyed on the source, so collection restarts when a different source is passed.
        LaunchedEffect(interactionSource) {
            interactionSource.interactions.collect { interaction ->
                if (interaction is PressInteraction.Release && onScreenKeyboardEnabled) {
                    OnScreenKeyboard.show()
                }
            }
        }
    }
}

fun addOnScreenKeyboardSupport(
    modifier: Modifier,
    onScreenKeyboardEnabled: Boolean,
    hideImmediately: Boolean = true
): Modifier {
    if (isWindows() && onScreenKeyboardEnabled) {
        return modifier.onFocusChanged {
            if (it.hasFocus) {
                OnScreenKeyboard.show()
            } else {
                OnScreenKeyboard.hide(hideImmediately)
            }
        }
    }
    return modifier
}
