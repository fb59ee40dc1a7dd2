/*
 * Provides three desktop composable entry points. Each one delegates to the matching
 * TypeViewCaseTaskChecklistPreviews member for some items completed, all items completed, or no
 * items.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import androidx.compose.runtime.Composable

@Composable
internal fun TypeViewCaseTaskChecklistPreviewSomeItemsCompleted() {
    TypeViewCaseTaskChecklistPreviews.SomeItemsCompleted()
}

@Composable
internal fun TypeViewCaseTaskChecklistPreviewAllItemsCompleted() {
    TypeViewCaseTaskChecklistPreviews.AllItemsCompleted()
}

@Composable
internal fun TypeViewCaseTaskChecklistPreviewNoItems() {
    TypeViewCaseTaskChecklistPreviews.NoItems()
}
