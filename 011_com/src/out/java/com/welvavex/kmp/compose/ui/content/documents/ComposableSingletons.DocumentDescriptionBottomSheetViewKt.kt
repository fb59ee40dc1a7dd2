/*
 * Holds a reusable close-icon composable that draws the shared close image with the localized
 * close label, both loaded through moko resources.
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

/**
 * Requests a 16 dp size instead of leaving the size to the image or to Icon's defaults.
 */
internal val closeIconDescription: @Composable (() -> Unit) = {
    Icon(
        painter = painterResource(SharedRes.images.close),
        contentDescription = stringResource(resource = SharedRes.strings.close),
        modifier = Modifier.size(size = 16.dp)
    )
}
