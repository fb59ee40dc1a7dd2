/*
 * Declares three desktop preview entry points, one each for the all-completed, no-items and
 * some-completed checklist states. Each one renders the matching TypeViewCaseTaskChecklistPreviews
 * function inside DesktopPreviewLayout and adds nothing else.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout

@Preview
@Composable
fun TypeViewCaseTaskChecklistPreviewAllItemsCompleted() =
    DesktopPreviewLayout {
        TypeViewCaseTaskChecklistPreviews.AllItemsCompleted()
    }

@Preview
@Composable
fun TypeViewCaseTaskChecklistPreviewNoItems() =
    DesktopPreviewLayout {
        TypeViewCaseTaskChecklistPreviews.NoItems()
    }

@Preview
@Composable
fun TypeViewCaseTaskChecklistPreviewSomeItemsCompleted() =
    DesktopPreviewLayout {
        TypeViewCaseTaskChecklistPreviews.SomeItemsCompleted()
    }
