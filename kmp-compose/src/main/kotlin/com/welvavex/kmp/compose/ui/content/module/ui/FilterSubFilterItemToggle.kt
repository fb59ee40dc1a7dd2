package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.domainitem.SubFilterItem

/**
 * Toggles the isChecked state of a specific [SubFilterItem] in the provided [state].
 *
 * @property state The state holder containing the mutable list of all sub-filter items.
 * @property subFilterItem The specific sub-filter item this instance will toggle.
 */
internal class FilterSubFilterItemToggle(private val state: MutableState<List<SubFilterItem>>,private val subFilterItem: SubFilterItem) :
    (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        // Builds a new list and reassigns it so the state change is seen. Every item sharing the
        // id is updated.
        state.value = state.value.map {
            if (it.id == subFilterItem.id) {
                it.copy(isChecked = isChecked)
            } else {
                it
            }
        }
    }
}
