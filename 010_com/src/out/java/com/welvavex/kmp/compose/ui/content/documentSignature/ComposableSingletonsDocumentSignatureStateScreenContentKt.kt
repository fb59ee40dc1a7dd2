/*
 * Holds one prebuilt composable lambda that draws the Material clear icon, labelled with the
 * shared close string, so callers can pass the same instance each time.
 */
package com.welvavex.kmp.compose.ui.content.documentSignature

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

internal object `ComposableSingletons$DocumentSignatureStateScreenContentKt` {
    val `lambda$-267884979`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Clear,
            text(SharedRes.strings.close)
        )
    }
}
