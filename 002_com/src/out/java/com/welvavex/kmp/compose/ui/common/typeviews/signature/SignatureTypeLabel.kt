/*
 * Shows the current signature type as centred body text followed by a drop-down arrow icon, side
 * by side in a row. It only reads the shared selection state and never changes it.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.welvavex.kmp.compose.theme.ModusTheme

@Composable
internal fun RowScope.SignatureTypeLabel(
    selectedSignature: MutableState<String>,
) {
    // Weight 1f gives the text all the row width the icon leaves, so the arrow stays at the row's
    // end.
    Text(
        text = selectedSignature.value,
        modifier = Modifier.weight(1f),
        textAlign = TextAlign.Center,
        style = ModusTheme.typography.body1,
    )
    Icon(
        imageVector = Icons.Filled.ArrowDropDown,
        contentDescription = "Dropdown - Signature Type"
    )
}
