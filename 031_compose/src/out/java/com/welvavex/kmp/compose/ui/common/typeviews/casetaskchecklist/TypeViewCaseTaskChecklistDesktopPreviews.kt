/*
 * Provides three desktop @Preview entry points. Each one places a
 * TypeViewCaseTaskChecklistPreviews variant inside DesktopPreviewLayout: AllItemsCompleted,
 * NoItems or SomeItemsCompleted.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout

@Preview
@Composable
public fun TypeViewCaseTaskChecklistPreviewAllItemsCompleted() {
    DesktopPreviewLayout {
        TypeViewCaseTaskChecklistPreviews.AllItemsCompleted()
    }
}

@Preview
@Composable
public fun TypeViewCaseTaskChecklistPreviewNoItems() {
    DesktopPreviewLayout {
        TypeViewCaseTaskChecklistPreviews.NoItems()
    }
}

@Preview
@Composable
public fun TypeViewCaseTaskChecklistPreviewSomeItemsCompleted() {
    DesktopPreviewLayout {
        TypeViewCaseTaskChecklistPreviews.SomeItemsCompleted()
    }
}
