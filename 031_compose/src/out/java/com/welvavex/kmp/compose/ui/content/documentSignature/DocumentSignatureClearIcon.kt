/*
 * Draws the Material filled Clear vector for the document signature screen, labelled for screen
 * readers with the shared close string through text.
 */
package com.welvavex.kmp.compose.ui.content.documentSignature

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun DocumentSignatureClearIcon() {
    // With no tint passed, Material 3 draws the icon in the current local content color.
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = text(SharedRes.strings.close)
    )
}
