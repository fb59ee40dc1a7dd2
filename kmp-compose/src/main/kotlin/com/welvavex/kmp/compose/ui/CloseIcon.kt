package com.welvavex.kmp.compose.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The close (X) icon of a dialog's title row; the button around it does the closing.
 */
@Composable
fun CloseIcon() {
    Icon(imageVector = Icons.Filled.Close, contentDescription = "Close")
}
