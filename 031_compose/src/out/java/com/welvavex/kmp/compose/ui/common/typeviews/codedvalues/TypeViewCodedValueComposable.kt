/*
 * Holds two private composable lambdas that draw an add icon and a delete image from shared
 * resources, each with a localized content description.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.Image
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.ContentScale

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

/**
 * The icon is tinted with the theme's primary colour, so the add icon follows the theme.
 */
private val typeViewAddIcon: (@Composable () -> Unit) = {
    Icon(
        painter = painterResource(resource = SharedRes.images.ic_add),
        contentDescription = text(resource = SharedRes.strings.add),
        tint = ModusTheme.colors.primary,
    )
}

/**
 * The image is drawn untinted, in its own colours; Crop fills the bounds and trims the edges when
 * the aspect ratios differ.
 */
private val typeViewDeleteIcon: (@Composable () -> Unit) = {
    Image(
        painter = painterResource(resource = SharedRes.images.delete_outline),
        contentDescription = text(resource = SharedRes.strings.delete),
        contentScale = ContentScale.Crop,
    )
}
