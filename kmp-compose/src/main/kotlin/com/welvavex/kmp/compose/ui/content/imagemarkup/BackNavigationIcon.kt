/*
 * Shows a back arrow that calls onBack at once when there are no markups. Otherwise it raises the
 * discard dialog flag instead of navigating.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.welvavex.kmp.compose.ui.common.MarkupItem

@Composable
internal fun BackNavigationIcon(
    onBack: () -> Unit,
    markups: SnapshotStateList<MarkupItem>,
    showDiscardDialog: MutableState<Boolean>
) {
    IconButton(onClick = {
        if (markups.isEmpty()) onBack() else showDiscardDialog.value = true
    }) { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
}
