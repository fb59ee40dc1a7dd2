/*
 * Draws one row of a filter list in a lazy list, keyed by index into the shared items list, and
 * writes every selection change back into a shared MutableState holding the SubFilterItem list.
 * Multi selection toggles only the tapped item. Single selection checks the tapped item and clears
 * all others, either at once or, for load-on-demand options, only after the event handler calls
 * back with approval. Each update replaces the whole list, so readers of the state see a new
 * value.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.SubFilterItem
import com.welvavex.data.sync.ebuildersync.EBuilderConfigRepository
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.CheckboxSize
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents

/**
 * Renders one filter item as a checkbox (multi selection) or a radio button (single selection).
 */
class FilterByCodedValueItemContent(
    private val items: List<Any?>,
    private val selectionType: FilterByCodedValueSelectionType,
    private val raiseEvent: (ModuleViewEvents) -> Unit,
    private val subFilterItemsState: MutableState<List<SubFilterItem>>
) {
    /**
     * Called once per visible index by the lazy list; index must be within items.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Unchecked cast: a non-SubFilterItem entry throws here.
        val item = items[index] as SubFilterItem
        // Multi selection draws a checkbox and returns early; every other type falls through to
        // the radio button.
        if (selectionType == FilterByCodedValueSelectionType.MULTI_SELECTION) {
            // The background follows isChecked, so a checked row is highlighted without extra
            // state.
            ModusCheckbox(
                modifier = Modifier
                    .height(56.dp)
                    .background(
                        if (item.isChecked) ModusTheme.colors.primaryContainer
                        else ModusTheme.colors.surface
                    )
                    .kmpTestTag("CodedValueFilterCheckBox_${item.text}")
                    .fillMaxWidth(),
                size = CheckboxSize.LARGE,
                text = item.text,
                checked = item.isChecked,
                onCheckedChange = remember(item) {
                    { isChecked: Boolean ->
                        subFilterItemsState.value =
                            subFilterItemsState.value.map { savedItem ->
                                if (savedItem.id == item.id) {
                                    // Items are matched by id, so only the tapped item flips and
                                    // other checked items stay checked.
                                    savedItem.copy(
                                        isChecked = isChecked
                                    )
                                } else {
                                    // Unmatched items are kept as the same instances.
                                    savedItem
                                }
                            }
                    }
                })
            // Without this return the radio button would also be drawn under the checkbox.
            return
        }

        // Unlike the checkbox, a null text is replaced by an empty string here.
        ModusRadioButton(
            modifier = Modifier
                .height(56.dp),
            selected = item.isChecked,
            size = RadioButtonSize.LARGE,
            text = item.text ?: "",
            onClick = remember(item, raiseEvent) {
                {
                    // The option is looked up from the item id turned into a string.
                    val searchInFilter =
                        EBuilderConfigRepository.SearchInFilter.fromId(item.id.toString())
                    // On-demand options defer the state change to the handler's completion
                    // callback.
                    if (searchInFilter.isLoadOnDemand) {
                        // The completion gets true to apply the selection or false to leave it
                        // unchanged.
                        raiseEvent(
                            ModuleViewEvents.OnDemandFilterOptionSelectedEvent(
                                filterOption = searchInFilter,
                                completion = { shouldMakeChange ->
                                    if (shouldMakeChange) {
                                        // Items are compared by equality with the item captured at
                                        // composition, not by id as in the checkbox branch.
                                        subFilterItemsState.value =
                                            subFilterItemsState.value.map { savedItem ->
                                                if (savedItem != item) {
                                                    // Every item other than the tapped one is cleared,
                                                    // which keeps at most one selected.
                                                    savedItem.copy(
                                                        isChecked = false
                                                    )
                                                } else {
                                                    // The tapped item becomes the only checked one.
                                                    savedItem.copy(
                                                        isChecked = true
                                                    )
                                                }
                                            }
                                    } else {
                                        // A refused change leaves the list as it was and asks for
                                        // the connection-required dialog to be shown.
                                        raiseEvent(
                                            ModuleViewEvents.ToggleFilterRequiresConnectionDialog(
                                                true
                                            )
                                        )
                                    }
                                }
                            )
                        )
                    } else {
                        // Options that do not load on demand are selected at once with the same
                        // single-selection rule.
                        subFilterItemsState.value =
                            subFilterItemsState.value.map { savedItem ->
                                if (savedItem != item) savedItem.copy(
                                    isChecked = false
                                )
                                else savedItem.copy(isChecked = true)
                            }
                    }
                }
            }
        )
    }
}
