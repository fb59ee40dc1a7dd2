/*
 * Keeps a single prebuilt composable lambda that draws the shared close image as an icon, so the
 * sheet can reuse one instance instead of building a new lambda.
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

internal object `ComposableSingletons$DocumentDescriptionBottomSheetViewKt` {
    /**
     * The second argument is the content description; the modifier fixes the icon at 16 dp
     * whatever the image's own size.
     */
    val `lambda$-145527792`: @Composable () -> Unit = {
        Icon(
            painterResource(SharedRes.images.close),
            stringResource(SharedRes.strings.close),
            Modifier.size(16.dp)
        )
    }
}
