/*
 * Puts the connection dialog content inside a Material 3 Surface and hands it the caller's flag
 * unchanged, so both share one state.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ModuleViewConnectionDialogSurface(actionNeedsConnectionDialog: MutableState<Boolean>) {
    Surface {
        ModuleViewConnectionDialogContent(actionNeedsConnectionDialog)
    }
}
