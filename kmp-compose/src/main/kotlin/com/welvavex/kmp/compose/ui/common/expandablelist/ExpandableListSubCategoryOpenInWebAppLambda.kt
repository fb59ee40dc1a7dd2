/*
 * Wraps a no-argument callback that sends a SubCategoryOpenInWebAppClickEvent to onUiEvent,
 * handing over the captured category, sub-category and Compose UriHandler, whose openUri opens a
 * link.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.ui.platform.UriHandler

internal class ExpandableListSubCategoryOpenInWebAppLambda(
    private val onUiEvent: (ExpandableListUIEvent) -> Unit,
    private val category: ExpandableListCategoryItem,
    private val subCategory: ExpandableListSubCategoryItem,
    private val localUriHandler: UriHandler,
) : Function0<Unit> {
    override fun invoke() {
        onUiEvent.invoke(
            ExpandableListUIEvent.SubCategoryOpenInWebAppClickEvent(category, subCategory, localUriHandler)
        )
    }
}
