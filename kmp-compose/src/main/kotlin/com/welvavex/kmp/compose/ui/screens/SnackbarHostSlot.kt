package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable

/**
 * Snackbar host slot for the map screen scaffold.
 * @param scaffoldState scaffold state whose snackbar host state is read
 */
fun snackbarHostSlot(scaffoldState: ScaffoldState): @Composable (SnackbarHostState) -> Unit = {
    SnackbarHost(hostState = scaffoldState.snackbarHostState)
}
