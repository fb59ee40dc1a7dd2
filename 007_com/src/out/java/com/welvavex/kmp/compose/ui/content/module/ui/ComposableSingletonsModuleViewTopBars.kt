/*
 * Holds fixed composable lambdas that supply top-bar pieces such as placeholder text, icons and a
 * title, for callers to pass into slot parameters. Each is a top-level value created once, and it
 * reads shared resources and ModusTheme only when it is composed.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

/**
 * Only the font size is fixed at 14 sp; the color and style come from the surrounding defaults.
 */
internal val `lambda-1`: @Composable () -> Unit = {
    Text(
        text = text(SharedRes.strings.documents_search_placeholder),
        fontSize = 14.sp,
    )
}

/**
 * A null content description marks this search icon as decorative for accessibility services.
 */
internal val `lambda-2`: @Composable () -> Unit = {
    Icon(
        painterResource(SharedRes.images.ic_search),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = ModusTheme.colors.outline
    )
}

/**
 * The test tag lets UI tests find the back button.
 */
internal val `lambda-3`: @Composable () -> Unit = {
    Icon(
        painterResource(SharedRes.images.arrow_back),
        text(SharedRes.strings.previous_folder_button_content_description),
        modifier = Modifier.size(24.dp)
            .kmpTestTag("topBarBackButton"),
        tint = ModusTheme.colors.onTertiary,
    )
}

/**
 * Its description is a fixed literal rather than a shared string.
 */
internal val `lambda-4`: @Composable () -> Unit = {
    Icon(
        painterResource(SharedRes.images.ic_more_vertical),
        "TopBar More Icon Button",
        modifier = Modifier.size(24.dp),
        ModusTheme.colors.onPrimary
    )
}

internal val `lambda-5`: @Composable () -> Unit = {
    val style = ModusTheme.typography.h3
    ModusText(
        text(SharedRes.strings.legend),
        style = style,
        modifier = Modifier.fillMaxWidth(),
        color = ModusTheme.colors.onTertiary,
    )
}

/**
 * With no size or tint set, the icon uses Icon's default size and the surrounding content color.
 */
internal val `lambda-6`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = "Close"
    )
}
