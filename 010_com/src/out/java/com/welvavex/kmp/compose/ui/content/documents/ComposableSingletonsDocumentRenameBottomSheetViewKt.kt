/*
 * Keeps two prebuilt composable lambdas that both draw the shared close image. They differ only in
 * content description and size, so callers must pick the one matching their use.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

// ========== Pre-created Composable Lambda instances ==========

internal object `ComposableSingletons$DocumentRenameBottomSheetViewKt` {
    /**
     * Described as close and fixed at 16 dp.
     */
    val `lambda$456575564`: @Composable () -> Unit = {
        Icon(
            painterResource(SharedRes.images.close),
            stringResource(SharedRes.strings.close),
            Modifier.size(16.dp)
        )
    }

    /**
     * Uses the close image but the clear string as its content description, and has no size
     * modifier, so Icon chooses its own default size.
     */
    val `lambda$-900570286`: @Composable () -> Unit = {
        Icon(
            painterResource(SharedRes.images.close),
            stringResource(SharedRes.strings.clear)
        )
    }
}
