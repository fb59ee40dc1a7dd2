/*
 * Writes an edited attribute value into the view model, then runs that attribute's change scripts
 * and records an analytics event only when the value differs from the caller-supplied current
 * value. The field update happens even when the value is unchanged; only the scripts and tracking
 * are skipped.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.util.info

internal suspend fun applyFieldValueChange(
    viewModel: DomainItemViewModel,
    e: AttributeEditorUiEvent.ValueChangedEvent,
    onNavigateForResult: suspend (String) -> Any,
    currentValue: Any?,
) {
    viewModel.updateField(
        columnName = e.columnName,
        value = e.value,
        onNavigateForResult = onNavigateForResult,
    )
    // Uses Kotlin structural equality, so two null values, or two equal strings, count as
    // unchanged.
    if (currentValue == e.value) {
        info(
            message = "Value for '${e.columnName}' is unchanged. Skipping script execution.",
        )
        return
    }
    viewModel.runOnAttributeChangedScripts(e.columnName)
    // Both values are sent as strings, and a null value is sent as null rather than as the text
    // "null".
    viewModel.trackAnalyticDomainItemEvent(
        DomainItemEvents.OnAttributeValueChanged(
            attributeName = e.columnName,
            prevAttributeValue = currentValue?.toString(),
            currentAttributeValue = e.value?.toString(),
        ),
    )
}
