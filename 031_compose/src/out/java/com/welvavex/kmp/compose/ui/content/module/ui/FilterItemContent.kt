/*
 * Renders one row of a lazy filter list, picked by index, as a checkbox or a radio button
 * depending on the selection type. Both controls update the shared subFilterItemsState by
 * replacing its list with a mapped copy, so Compose sees a new value and recomposes. A checkbox
 * row toggles only its own item, while a radio row makes the clicked item the only checked one.
 * For search-in filters that load on demand, the change waits for the handler of a raised event,
 * which answers through a callback.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.SubFilterItem
import com.welvavex.data.sync.ebuildersync.EBuilderConfigRepository
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.CheckboxSize
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents

/**
 * Implements the lazy item content function type, so an instance can be passed wherever a
 * LazyItemScope block taking an index is expected.
 */
private class FilterItemContent(
    private val items: List<SubFilterItem>,
    private val selectionType: FilterByCodedValueSelectionType,
    private val raiseEvent: (ModuleViewEvents) -> Unit,
    private val subFilterItemsState: MutableState<List<SubFilterItem>>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here. The row is drawn from this list, but updates read
        // and write the state list.
        val subFilterItem = items[index]

        if (selectionType == FilterByCodedValueSelectionType.MULTI_SELECTION) {
            // Items are matched by id, so only this item's isChecked flips and every other item
            // keeps its value.
            ModusCheckbox(
                modifier = Modifier.height(56.dp)
                    .kmpTestTag("CodedValueFilterCheckBox_${subFilterItem.text}").fillMaxWidth(),
                size = CheckboxSize.LARGE,
                text = subFilterItem.text,
                isChecked = subFilterItem.isChecked,
                onCheckedChange = { isChecked ->
                    subFilterItemsState.value =
                        subFilterItemsState.value
                            .map { if (it.id == subFilterItem.id) it.copy(isChecked = isChecked) else it }
                },
                testTag = "CodedValueFilterCheckBox_${subFilterItem.text}_checkbox"
            )
        } else {
            // Radio buttons select a search-in filter. On-demand filters need to be fetched,
            // so the selection only changes once the user confirms it.
            ModusRadioButton(
                modifier = Modifier.height(56.dp),
                isChecked = subFilterItem.isChecked,
                size = RadioButtonSize.LARGE,
                text = subFilterItem.text ?: "",
                onClick = {
                    val filter =
                        EBuilderConfigRepository.SearchInFilter.fromId(
                            subFilterItem.id.toString()
                        )

                    if (filter.isLoadOnDemand) {
                        // The event handler decides whether to apply the change and replies
                        // through the callback. Nothing changes until that reply arrives.
                        raiseEvent(
                            ModuleViewEvents.OnDemandFilterOptionSelectedEvent(
                                filter
                            ) { shouldMakeChange ->
                                if (shouldMakeChange) {
                                    subFilterItemsState.value =
                                        subFilterItemsState.value
                                            .map {
                                                // Items are matched by equality with the rendered
                                                // item, not by id. For example, clicking C in [A
                                                // checked, B, C] gives [A unchecked, B unchecked, C
                                                // checked].
                                                if (it == subFilterItem) {
                                                    it.copy(isChecked = true)
                                                } else {
                                                    it.copy(isChecked = false)
                                                }
                                            }
                                } else {
                                    // A false reply leaves the selection unchanged and asks for
                                    // the connection-required dialog to be shown.
                                    raiseEvent(ModuleViewEvents.ToggleFilterRequiresConnectionDialog(true))
                                }
                            }
                        )
                    } else {
                        // A filter that needs no fetch is selected at once, using the same
                        // single-selection mapping.
                        subFilterItemsState.value =
                            subFilterItemsState.value
                                .map {
                                    if (it == subFilterItem) {
                                        it.copy(isChecked = true)
                                    } else {
                                        it.copy(isChecked = false)
                                    }
                                }
                    }
                }
            )
        }
    }
}
