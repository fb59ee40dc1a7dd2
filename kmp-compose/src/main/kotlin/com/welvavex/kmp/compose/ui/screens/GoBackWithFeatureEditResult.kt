/*
 * Packs the edited attributes, the recorded updated fields and the validation result into a
 * FeatureEditResult, then navigates back with it.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.core.UnitResult
import moe.tlaster.precompose.navigation.Navigator

internal fun goBackWithFeatureEditResult(
    updatedState: AttributesUiState,
    validationResult: UnitResult,
    navigator: Navigator
) {
    val featureEditResult =
        FeatureEditResult(updatedState, FeatureEditScreen.updatedFields.toList(), validationResult)
    // toList copied the fields above, so clearing the shared collection keeps the result intact
    // and leaves the next edit starting empty.
    FeatureEditScreen.updatedFields.clear()
    navigator.goBackWith(featureEditResult)
}
