/*
 * Holds one stored composable lambda that draws the shared info-outline icon, with "Info Button"
 * as its content description.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

public object ComposableSingletonsTypeViewCaseTaskChecklistComposable {
    internal val lambda1799659466: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.info_outline),
            contentDescription = "Info Button"
        )
    }
}
