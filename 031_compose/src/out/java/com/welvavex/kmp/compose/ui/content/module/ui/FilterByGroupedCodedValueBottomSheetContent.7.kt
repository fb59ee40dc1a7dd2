/*
 * Renders one sub-item of a grouped filter option inside a lazy list as either a checkbox
 * (multi-selection) or a radio button (single selection), with a divider below it. The row holds
 * no selection state of its own: it shows subItem.isChecked and reports every change by passing a
 * new options list to onEditableOptionsChange, so the caller must feed that list back for the UI
 * to update. Checkbox toggles go to groupedCheckedChange, while radio clicks rebuild the whole
 * list here.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.SubFilterItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.CheckboxSize
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.theme.ModusTheme

// Draws one grouped filter row as either a checkbox or a radio button, followed by a divider.
@Composable
private fun LazyItemScope.GroupedFilterRow(
    isSingleSelection: Boolean,
    subItem: SubFilterItem,
    onEditableOptionsChange: (List<FilterOption>) -> Unit,
    editableOptions: List<FilterOption>,
    opt: FilterOption
) {
    // The Column stacks the selection control above its divider, so each row is drawn as one unit.
    Column {
        // Both controls show an empty label when subItem.text is null, but their test tags are
        // built by string concatenation, so a null text appears as "null" in the tag.
        if (!isSingleSelection) {
            ModusCheckbox(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(start = 24.dp)
                    .kmpTestTag("GroupedCodedValueCheckBox_" + subItem.text),
                size = CheckboxSize.LARGE,
                text = subItem.text ?: "",
                checked = subItem.isChecked,
                onCheckedChange = { checked ->
                    // Multi-selection toggle handling
                    groupedCheckedChange(onEditableOptionsChange, editableOptions, opt, subItem, checked)
                },
                testTag = "GroupedCodedValueCheckBox_" + subItem.text + "_checkbox"
            )
        } else {
            // The radio click rewrites every option, including options from other groups. For
            // example, with A (group g1, column c1, items 1 and 2) and B (group g2, item 3),
            // clicking item 2 of A gives A: 1 false, 2 true and B: 3 false. An item with a
            // matching id in another group stays false, and a null subFilterItems stays null.
            ModusRadioButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(start = 24.dp)
                    .kmpTestTag("GroupedCodedValueRadio_" + subItem.text),
                size = RadioButtonSize.LARGE,
                text = subItem.text ?: "",
                selected = subItem.isChecked,
                onClick = {
                    // Single selection: only the clicked sub item of this option's group and column stays checked
                    onEditableOptionsChange(
                        editableOptions.map { option ->
                            option.copy(
                                subFilterItems = option.subFilterItems?.map { item ->
                                    item.copy(
                                        isChecked = option.groupKey == opt.groupKey &&
                                            option.columnName == opt.columnName &&
                                            item.id == subItem.id
                                    )
                                }?.toSet()
                            )
                        }
                    )
                },
                testTag = "GroupedCodedValueRadio_" + subItem.text + "_radio"
            )
        }
        // The divider is drawn after either control and is indented 40dp, compared with the
        // control's 24dp start padding.
        HorizontalDivider(
            modifier = Modifier.padding(start = 40.dp),
            color = ModusTheme.colors.outlineVariant
        )
    }
}
