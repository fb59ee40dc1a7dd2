/*
 * Renders one sub-filter choice in a lazy list and never changes state itself. Each toggle
 * rebuilds the whole editable option list and hands it to onEditableOptionsChange, so the caller
 * owns and stores the state. In multiple selection only the matching sub-item changes. In single
 * selection every option sharing the current classification is reset.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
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

// It draws one grouped filter row: a divider below a checkbox or radio button for a sub-filter item.

// ── Navigable (to lower level) list — checkbox or radio items ─────────────────────────────────────

@Composable
private fun LazyItemScope.navigableGroupedFilterContentItem(
    opt: FilterOption,
    subItem: SubFilterItem,
    isSingleSelection: Boolean,
    editableOptions: List<FilterOption>,
    onEditableOptionsChange: (List<FilterOption>) -> Unit,
    selectedClassificationId: MutableState<String>,
) {
    Column {
        // When isSingleSelection is false the row is a full-width 56dp checkbox; when true it is a
        // 56dp radio button.
        if (!isSingleSelection) {
            // A null subItem.text shows an empty label, but string templates turn it into "null"
            // inside the test tags.
            ModusCheckbox(
                modifier = Modifier
                    .height(56.dp)
                    .fillMaxWidth()
                    .kmpTestTag("GroupedCodedValue_Detail_CheckBox_${subItem.text}"),
                size = CheckboxSize.LARGE,
                label = subItem.text ?: "",
                checked = subItem.isChecked,
                onCheckedChange = remember(onEditableOptionsChange, editableOptions, opt, subItem) {
                    { checked: Boolean ->
                        onEditableOptionsChange(
                            editableOptions.map { o ->
                                if (o.groupKey == opt.groupKey && o.columnName == opt.columnName) {
                                    // Only the option with the same groupKey and columnName is
                                    // copied, and inside it only the sub-item with the same id
                                    // takes the new value. A null subFilterItems stays null, and
                                    // the mapped items are collected back into a Set.
                                    o.copy(subFilterItems = o.subFilterItems?.map { sub ->
                                        if (sub.id == subItem.id) sub.copy(isChecked = checked) else sub
                                    }?.toSet())
                                } else o
                            }
                        )
                    }
                },
                testTag = "GroupedCodedValue_Detail_CheckBox_${subItem.text}_checkbox",
            )
        } else {
            // selectedClassificationId is read through .value at click time, so the remembered
            // lambda uses the current id even though it is not a remember key.
            ModusRadioButton(
                modifier = Modifier
                    .height(56.dp)
                    .kmpTestTag("GroupedCodedValue_Detail_Radio_${subItem.text}"),
                selected = subItem.isChecked,
                size = RadioButtonSize.LARGE,
                label = subItem.text ?: "",
                onClick = remember(onEditableOptionsChange, editableOptions, opt, subItem) {
                    {
                        // In every option of the selected classification, all sub-items are
                        // rewritten so that only this exact option and sub-item stays checked.
                        // Example: with options A and B in that classification, clicking sub-item
                        // 3 of A unchecks everything in B.
                        onEditableOptionsChange(
                            editableOptions.map { o ->
                                if (o.groupKey?.classificationId == selectedClassificationId.value) {
                                    // An option with a null groupKey yields a null classification
                                    // id, which never equals the non-null state value, so that
                                    // option is left unchanged.
                                    o.copy(subFilterItems = o.subFilterItems?.map { sub ->
                                        sub.copy(isChecked = o.groupKey == opt.groupKey && o.columnName == opt.columnName && sub.id == subItem.id)
                                    }?.toSet())
                                } else o
                            }
                        )
                    }
                },
                testTag = "GroupedCodedValue_Detail_Radio_${subItem.text}_radio",
            )
        }
        // The divider is placed after the control in the Column and is inset 16dp from the start.
        HorizontalDivider(
            modifier = Modifier.padding(start = 16.dp),
            color = ModusTheme.colors.outlineVariant,
        )
    }
}
