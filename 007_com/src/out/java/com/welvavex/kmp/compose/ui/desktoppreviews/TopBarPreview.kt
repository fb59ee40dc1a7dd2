package com.welvavex.kmp.compose.ui.desktoppreviews

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import com.welvavex.kmp.compose.ui.content.module.ui.GeneralModuleViewTopBar

/**
 * This is the desktop preview of the general module top bar for the [GeneralModuleViewTopBar],
 * how desktop preview works is explained at:
 * https://www.jetbrains.com/help/idea/compose-multiplatform-previews.html
 * Essentially JetBrains Compose Multiplatform plugin allows you to create previews directly into
 * Android Studio, and this will only show there.
 */
@Preview
@Composable
fun ActivityTopBarPreview() {
    // This differs from AssetTopBarPreview only in isButtonsEnabled, so showing false here and
    // true there lets both values of that flag be compared side by side.
    GeneralModuleViewTopBar(
        topAppBarState = TopAppBarState(),
        isFiltersButtonEnabled = true,
        isButtonsEnabled = false,
        dropDownActions = emptyList(),
        generalModuleViewTopBarTitles = { emptyMap() },
        onEvent = { _ -> },
        onAction = { 0 },
    )
}

/**
 * This is the desktop preview of the general module top bar for the [GeneralModuleViewTopBar],
 * how desktop preview works is explained at:
 * https://www.jetbrains.com/help/idea/compose-multiplatform-previews.html
 * Essentially JetBrains Compose Multiplatform plugin allows you to create previews directly into
 * Android Studio, and this will only show there.
 */
@Preview
@Composable
fun AssetTopBarPreview() {
    // A default TopAppBarState with empty titles and drop-down actions keeps the preview free of
    // app data; the handlers do nothing, and onAction only returns 0.
    GeneralModuleViewTopBar(
        topAppBarState = TopAppBarState(),
        isFiltersButtonEnabled = true,
        isButtonsEnabled = true,
        dropDownActions = emptyList(),
        generalModuleViewTopBarTitles = { emptyMap() },
        onEvent = { _ -> },
        onAction = { 0 },
    )
}
