/*
 * Holds one composable lambda, built once on first access and then reused, that draws a chevron
 * icon from the shared image resources.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object ComposableSingletonsMoreMapActionsComposable {
    val `lambda$-1156580055` = composableLambdaInstance(-1156580055, false, @Composable {
        // The Material Icon tints the painter with its default color; the size is fixed at 24 dp,
        // and the description gives the icon an accessibility label.
        Icon(
            painter = painterResource(SharedRes.images.chevron_right),
            contentDescription = "Web Map Right Arrow Icon",
            modifier = Modifier.size(24.dp),
        )
    })
}
