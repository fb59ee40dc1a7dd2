/*
 * Holds two reusable icon composables that draw the same shared close image but differ in their
 * accessibility label and size.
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
 * Labelled close and requested at 16 dp, the same as the description sheet's close icon.
 */
internal val renameCloseIcon: @Composable (() -> Unit) = {
    Icon(
        painter = painterResource(SharedRes.images.close),
        contentDescription = stringResource(resource = SharedRes.strings.close),
        modifier = Modifier.size(size = 16.dp)
    )
}

/**
 * Uses the close image but is labelled clear and sets no size modifier, so Icon's default sizing
 * applies.
 */
internal val renameClearIcon: @Composable (() -> Unit) = {
    Icon(
        painter = painterResource(SharedRes.images.close),
        contentDescription = stringResource(resource = SharedRes.strings.clear)
    )
}
