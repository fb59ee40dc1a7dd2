/*
 * Shows GeneralModuleViewTopBar in two desktop previews fed a default TopAppBarState and empty or
 * no-op arguments; they differ only in the third argument, false in ActivityTopBarPreview and true
 * in AssetTopBarPreview.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import com.welvavex.kmp.compose.ui.content.module.ui.GeneralModuleViewTopBar

@Composable
@Preview
fun ActivityTopBarPreview() {
    val state = TopAppBarState()
    GeneralModuleViewTopBar(state, true, false, emptyList(), { emptyMap() }, {}, { 0 })
}

@Composable
@Preview
fun AssetTopBarPreview() {
    val state = TopAppBarState()
    GeneralModuleViewTopBar(state, true, true, emptyList(), { emptyMap() }, {}, { 0 })
}
