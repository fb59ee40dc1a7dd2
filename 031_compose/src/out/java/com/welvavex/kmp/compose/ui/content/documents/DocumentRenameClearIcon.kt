/*
 * Draws the shared close image as an icon for document renaming, with the shared clear string as
 * its accessibility description.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun DocumentRenameClearIcon() {
    // The icon comes from a moko painter resource rather than a Material vector, and with no tint
    // it takes the current content color.
    Icon(
        painter = painterResource(SharedRes.images.close),
        contentDescription = stringResource(SharedRes.strings.clear)
    )
}
