/*
 * Fills a constrained box with the domain item content. It reads the box's maximum height and
 * passes three things to VerticalSlideAnimatedVisibility: the feature-edit flag, half that height,
 * and a DomainItemBoxInnerContent built from the view model, GIS state, scope and navigation
 * callback.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

import kotlinx.coroutines.CoroutineScope

internal class DomainItemBoxContent(
    private val showFeatureEditScreen: State<Boolean>,
    private val gisFeatureEditViewModel: GISFeatureEditViewModel?,
    private val gisAttributesUiState: AttributesUiState,
    private val onNavigateForResult: suspend (String) -> Any?,
    private val scope: CoroutineScope,
    private val viewModel: DomainItemViewModel,
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
        // maxHeight is the largest height the parent allows, in dp. The full value also goes to
        // the inner content.
        val maxScreenHeight = boxWithConstraintsScope.maxHeight

        // Reading the flag's value here makes this recompose when it changes. The offset uses
        // integer halving: a 731.5 dp box gives 731 / 2 = 365. An unbounded height turns into
        // Int.MAX_VALUE before halving.
        VerticalSlideAnimatedVisibility(
            showFeatureEditScreen.value,
            maxScreenHeight.value.toInt() / 2,
            DomainItemBoxInnerContent(
                gisFeatureEditViewModel = gisFeatureEditViewModel,
                maxScreenHeight = maxScreenHeight,
                gisAttributesUiState = gisAttributesUiState,
                onNavigateForResult = onNavigateForResult,
                scope = scope,
                viewModel = viewModel,
            )
        )
    }
}
