/*
 * Writes an edited field value to the view model, then runs that column's on-attribute-changed
 * scripts only if the new value differs from the current value the caller passed in.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.util.info

internal suspend fun handleFieldValueChanged(viewModel: DomainItemViewModel,
                                             e: AttributeEditorUiEvent.ValueChangedEvent,
                                             onNavigateForResult: suspend (route: String) -> Any?,
                                             currentValue: Any?
) {
    // The field is updated even when the value is unchanged; only the script run is skipped.
    viewModel.updateField(e.columnName, e.value, onNavigateForResult = onNavigateForResult)

    // The != check uses equals, so a null current value with a null new value counts as unchanged.
    if (currentValue != e.value) {
        // Run the on attributes changed scripts.
        viewModel.runOnAttributeChangedScripts(e.columnName)
    }
    else {
        info("Value for '${e.columnName}' is unchanged. Skipping script execution.")
    }
}
