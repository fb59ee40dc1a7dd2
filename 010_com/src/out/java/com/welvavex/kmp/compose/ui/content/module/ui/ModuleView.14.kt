package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Surface that hosts the content of the "sync already in progress" dialog.
@Composable
private fun moduleViewSurfaceContent(syncAlreadyInProgressDialog: MutableState<Boolean>) {
    Surface {
        // Passes the state holder itself, so the dialog content can read and set the flag.
        moduleViewDialogContent(syncAlreadyInProgressDialog)
    }
}
