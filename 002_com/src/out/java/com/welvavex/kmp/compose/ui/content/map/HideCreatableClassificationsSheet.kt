package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

/**
 * Hides the creatable classifications sheet.
 * Clears the shown flag once hiding has completed.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideCreatableClassificationsSheet(
    creatableClassificationSheetState: SheetState,
    showCreatableClassificationsSheet: MutableState<Boolean>
) {
    // hide() suspends until the sheet is hidden. If it is cancelled, the flag stays true.
    creatableClassificationSheetState.hide()
    showCreatableClassificationsSheet.value = false
}
