package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.util.info
import kotlin.jvm.internal.Ref
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Runs the domain item post load script after all data is loaded.
 */
suspend fun DomainItemViewModel.runDomainItemPostLoadScript(updatedState: Ref.ObjectRef<DomainItemUiState>) {

    // The provider wraps the same Ref, so the callback's changes reach the caller's state.
    val scriptProvider = DomainItemScriptProvider(updatedState, this)
    scriptHelper.runPostLoadScript(
        scriptProvider,
        viewModelScope
    ) { result ->
        applyScriptResult(updatedState, result)
    }
}

/**
 * Applies the script result to the domain item UI state.
 * Updates attribute values from the script and reapplies all filters when any value changed.
 */
private fun DomainItemViewModel.applyScriptResult(
    updatedState: Ref.ObjectRef<DomainItemUiState>,
    result: ScriptResult?
){
    var isValuesChanged = false
    info("DomainItemViewModel: Post Load script completed. Result: $result")

    // A null result or null attribute map leaves the state untouched and skips the filters.
    result
        ?.attributes
        ?.forEach { (attributeName, newValue) ->
            val attributes = updatedState.element.attributes.domainItemAttributes?.toMutableMap()
            if (attributes != null) info("Inside apply... ${attributes.containsKey(attributeName)}")
            // Update attribute value if attribute exists in the state
            if (attributes?.containsKey(attributeName) == true) {
                // Only names already in the state are updated; an unchanged value does not set the
                // flag.
                if (newValue != attributes[attributeName]!!.value) {
                    if (!isValuesChanged) isValuesChanged = true
                    attributes[attributeName] = attributes[attributeName]!!.copy(value = newValue)
                }
            }
            // The state is rebuilt for every script entry, even unchanged ones; a null attribute
            // map stays null.
            updatedState.element =
                updatedState.element.copy(
                    attributes = updatedState.element.attributes.copy(
                        domainItemAttributes = attributes?.toMap()
                    )
                )
        }

    if (isValuesChanged) {
        // Filters run once, after all script values are in, rather than once per attribute.
        val attributes = applyAllFilters(updatedState.element)
        updatedState.element =
            updatedState.element.copy(
                attributes = updatedState.element.attributes.copy(
                    domainItemAttributes = attributes
                )
            )
    }
}
