/*
 * Same steps as the non-Alt class: the sheet hides first and the flag becomes false only after
 * hide() returns without being cancelled.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal class HideCreatableClassificationsSheetAlt(
    private val creatableClassificationSheetState: SheetState,
    private val showCreatableClassificationsSheetForGISFeature: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        creatableClassificationSheetState.hide()
        showCreatableClassificationsSheetForGISFeature.value = false
    }
}
