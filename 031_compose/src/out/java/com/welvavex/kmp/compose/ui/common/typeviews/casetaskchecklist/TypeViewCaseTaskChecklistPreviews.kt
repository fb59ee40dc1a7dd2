/*
 * Renders TypeViewCaseTaskChecklistComposable.Content in three fixed checklist states for
 * developer previews: two completed items, one completed and one incomplete item, and an empty
 * list. Each preview builds a fresh view model over a ConfigCacheStub and wraps hand-written items
 * with the test-data helpers. It passes two empty lambdas as the last two arguments, so those
 * callbacks do nothing in a preview.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import androidx.compose.runtime.Composable
import com.welvavex.data.cache.ConfigCacheStub
import com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist.TypeViewCaseTaskChecklistTestData.createChecklistAttribute
import com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist.TypeViewCaseTaskChecklistTestData.createCompleteChecklistItem
import com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist.TypeViewCaseTaskChecklistTestData.createIncompleteChecklistItem

/**
 * Pure developer preview utilities for TypeViewCaseTaskChecklist::Content @Composable.
 *
 * DEVELOPER PREVIEWS:
 * - All functions are @Composable because they call the @Composable Content function
 */
object TypeViewCaseTaskChecklistPreviews {
    
    /**
     * Preview state for all items completed scenario
     */
    @Composable
    fun AllItemsCompleted(
    ) {
        // Both items are complete and have distinct titles and texts, so the two rows can be told
        // apart when rendered.
        TypeViewCaseTaskChecklistComposable.Content(
            createViewModel(),
            createChecklistAttribute(
                mutableListOf(
                    createCompleteChecklistItem("Complete Checklist Item 1", "Complete Checklist Item 1 Text"),
                    createCompleteChecklistItem("Complete Checklist Item 2", "Complete Checklist Item 2 Text")
                )
            ),
            {},
            {}
        )
    }
    
    /**
     * Preview state for some items completed scenario
     */
    @Composable
    fun SomeItemsCompleted(

    ) {
        // One complete item comes before one incomplete item, so both item states show side by
        // side.
        TypeViewCaseTaskChecklistComposable.Content(
            createViewModel(),
            createChecklistAttribute(
                mutableListOf(
                    createCompleteChecklistItem("Complete Checklist Item", "Complete Checklist Item Text"),
                    createIncompleteChecklistItem("Incomplete Checklist Item", "Incomplete Checklist Item Text")
                )
            ),
            {},
            {}
        )
    }
    
    /**
     * Preview with no items
     */
    @Composable
    fun NoItems(

    ) {
        // The empty list shows how Content renders a checklist with zero items.
        TypeViewCaseTaskChecklistComposable.Content(
            createViewModel(),
            createChecklistAttribute(
                mutableListOf()
            ),
            {},
            {}
        )
    }
    
    /**
     * Each call builds a new view model, so the three previews share no view-model state.
     */
    private fun createViewModel(): TypeViewCaseTaskChecklistViewModel = TypeViewCaseTaskChecklistViewModel(ConfigCacheStub())
}
