/*
 * Applies an edited attribute value to the view model. It then decides whether the
 * attribute-changed scripts should run.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.util.info

internal suspend fun domainItemFieldValueChanged(
    viewModel: DomainItemViewModel,
    e: AttributeEditorUiEvent.ValueChangedEvent,
    onNavigateForResult: suspend (String) -> Any,
    currentValue: Any?
) {
    // updateField runs on every event, even when the value is unchanged. Only the script step
    // depends on the comparison.
    viewModel.updateField(e.columnName, e.value, onNavigateForResult = onNavigateForResult)
    // Only run attribute changed scripts if the value has actually changed.
    if (currentValue != e.value) {
        viewModel.runOnAttributeChangedScripts(e.columnName)
    } else {
        // The comparison uses equals, so null against null also counts as unchanged and skips the
        // scripts.
        info("Value for '${e.columnName}' is unchanged. Skipping script execution.")
    }
}
