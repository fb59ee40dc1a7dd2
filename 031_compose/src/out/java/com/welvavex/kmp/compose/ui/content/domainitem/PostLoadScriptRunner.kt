/*
 * Runs the post-load script for a domain item and merges the attribute values it returns into a
 * shared Ref holder. The caller reads the result from that holder. Only attributes already present
 * whose value differs are replaced. If any changed, all filters are applied again to the new
 * state.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.util.info
import kotlin.jvm.internal.Ref
import moe.tlaster.precompose.viewmodel.viewModelScope

internal suspend fun runPostLoadScript(
    viewModel: DomainItemViewModel,
    updatedState: Ref.ObjectRef<DomainItemUiState>
) {
    viewModel.scriptHelper.runPostLoadScript(
        PostLoadScriptProvider(updatedState, viewModel),
        viewModel.viewModelScope
    ) { scriptResult: ScriptResult? ->
        info("DomainItemViewModel: Post Load script completed. Result: $scriptResult")

        var valuesUpdated = false
        // Each returned key rebuilds the map from the latest element, so changes made for earlier
        // keys carry over. Keys missing from the map are ignored.
        scriptResult?.attributes?.forEach { (key, value) ->
            val newDomainItemAttributes = updatedState.element.attributes.domainItemAttributes
                ?.toMutableMap()
                ?.apply {
                    info("Inside apply... ${containsKey(key)}")
                    get(key)?.let { existingAttribute ->
                        if (value != existingAttribute.value) {
                            // This flag is set only on a real value change, so unchanged results
                            // skip refiltering.
                            valuesUpdated = true
                            put(key, existingAttribute.copy(value = value))
                        }
                    }
                }
                ?.toMap()

            updatedState.element = updatedState.element.copy(
                attributes = updatedState.element.attributes.copy(
                    domainItemAttributes = newDomainItemAttributes
                )
            )
        }

        if (valuesUpdated) {
            // Filters run once, after every key is merged, so they see all the new values.
            val filteredDomainItemAttributes = applyAllFilters(viewModel, updatedState.element)
            updatedState.element = updatedState.element.copy(
                attributes = updatedState.element.attributes.copy(
                    domainItemAttributes = filteredDomainItemAttributes
                )
            )
        }
    }
}
