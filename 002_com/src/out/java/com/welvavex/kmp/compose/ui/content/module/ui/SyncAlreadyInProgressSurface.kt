/*
 * Wraps the in-progress sync content in a Material 3 Surface, handing it the shared MutableState
 * flag for the dialog.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlin.Unit

@Suppress("FunctionName")
internal class SyncAlreadyInProgressSurface(
    private val syncAlreadyInProgressDialog: MutableState<Boolean>,
) : @Composable () -> Unit {
    /**
     * Being a composable function type, an instance can be passed wherever a composable lambda is
     * expected.
     */
    @Composable
    override fun invoke() {
        Surface(content = {
            SyncAlreadyInProgressSurfaceContent(syncAlreadyInProgressDialog)
        })
    }
}
