/*
 * Navigates to the feature detail screen and waits for its result. It hands any returned list back
 * to the view model as features to add.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import kotlin.jvm.internal.Ref

internal class GISFeatureItemViewModelNavigateToFeatureDetailScreen(
    private val onNavigateForResult: suspend (String) -> Any?,
    private val route: Ref.ObjectRef<String>,
    private val viewModel: GISFeatureItemViewModel
) {
    suspend operator fun invoke() {
        val result = onNavigateForResult(route.element)
        // Only the outer type is checked, so the elements are assumed to be FeatureItem. Non-list
        // results are ignored.
        if (result is List<*>) {
            viewModel.setFeatureItemsAddRequest(result as List<FeatureItem>)
        }

    }
}
