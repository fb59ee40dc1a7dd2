/*
 * Three composable previews render the case task checklist content with different checklist data.
 * Each preview builds a list of item maps through the test data helpers and wraps it in one
 * attribute. It then creates a view model over its own new ConfigCacheStub and passes the
 * attribute to the content with callbacks that do nothing. The previews differ only in their
 * items: two completed, none, or one completed and one incomplete.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.data.cache.ConfigCacheStub

/**
 * The suppression silences unused-symbol warnings for the preview functions in this object.
 */
@Suppress("UNUSED")
object TypeViewCaseTaskChecklistPreviews {
    @Composable
    fun AllItemsCompleted() {
        val checklist = mutableListOf(
            TypeViewCaseTaskChecklistTestData.createCompleteChecklistItem("Complete Checklist Item 1", "Complete Checklist Item 1 Text"),
            TypeViewCaseTaskChecklistTestData.createCompleteChecklistItem("Complete Checklist Item 2", "Complete Checklist Item 2 Text")
        )
        val attribute = TypeViewCaseTaskChecklistTestData.createChecklistAttribute(checklist)
        val configCacheStub = ConfigCacheStub()
        val viewModel = TypeViewCaseTaskChecklistViewModel(configCacheStub)

        // Both callbacks are empty lambdas, so UI events and value changes in the preview have no
        // effect.
        TypeViewCaseTaskChecklistComposable.Content(
            viewModel = viewModel,
            attributeUiState = attribute,
            onUiEvent = {},
            onValueChanged = {}
        )
    }

    @Composable
    fun NoItems() {
        // The explicit element type is needed because an empty mutableListOf has nothing to infer
        // its type from; this preview covers the zero-item case.
        val checklist = mutableListOf<Map<String, AttributeUiState>>()
        val attribute = TypeViewCaseTaskChecklistTestData.createChecklistAttribute(checklist)
        val configCacheStub = ConfigCacheStub()
        val viewModel = TypeViewCaseTaskChecklistViewModel(configCacheStub)

        TypeViewCaseTaskChecklistComposable.Content(
            viewModel = viewModel,
            attributeUiState = attribute,
            onUiEvent = {},
            onValueChanged = {}
        )
    }

    @Composable
    fun SomeItemsCompleted() {
        // One completed and one incomplete item give a partial-completion case.
        val checklist = mutableListOf(
            TypeViewCaseTaskChecklistTestData.createCompleteChecklistItem("Complete Checklist Item", "Complete Checklist Item Text"),
            TypeViewCaseTaskChecklistTestData.createIncompleteChecklistItem("Incomplete Checklist Item", "Incomplete Checklist Item Text")
        )
        val attribute = TypeViewCaseTaskChecklistTestData.createChecklistAttribute(checklist)
        val configCacheStub = ConfigCacheStub()
        val viewModel = TypeViewCaseTaskChecklistViewModel(configCacheStub)

        TypeViewCaseTaskChecklistComposable.Content(
            viewModel = viewModel,
            attributeUiState = attribute,
            onUiEvent = {},
            onValueChanged = {}
        )
    }
}
