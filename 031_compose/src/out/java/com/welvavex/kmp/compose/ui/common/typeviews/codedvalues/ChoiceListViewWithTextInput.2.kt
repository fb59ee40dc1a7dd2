package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

/**
 * Tint comes from the theme when composed, so it follows theme changes.
 */
private val addIcon: (@Composable () -> Unit) = {
    Icon(
        painter = painterResource(resource = SharedRes.images.ic_add),
        contentDescription = text(resource = SharedRes.strings.add),
        tint = ModusTheme.colors.primary,
    )
}

/**
 * Shared no-op column slot, so callers reuse one lambda instance.
 */
private val emptyColumnContent: (@Composable ColumnScope.() -> Unit) = {}

/**
 * Color.Unspecified leaves the drawable's own colors untinted.
 */
private val deleteIcon: (@Composable () -> Unit) = {
    Icon(
        painter = painterResource(resource = SharedRes.images.delete),
        contentDescription = "deleteButton",
        tint = Color.Unspecified,
    )
}
