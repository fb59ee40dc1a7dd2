/*
 * Builds comparators for the form list's sort options and the dropdown entries that offer those
 * options. Each SortOption carries its label and direction, and getSortComparator picks the field
 * comparator for the option. Every field comparator reverses order by swapping its two arguments
 * rather than negating the result. The type, last updated and distance comparators break ties by
 * line1 through secondarySort.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.formlist

import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropdownPopupDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.StringResource

/**
 * FormListSorting - is a class can select desired sort option and performs sorting on filtered
 *  Form items list based on the selected option
 */
class FormListSorting {

    /**
     * Enum order is the order the options appear in getSortDropDownDisplayItems, since that method
     * walks values().
     */
    enum class SortOption (var label: StringResource, var isAscending :Boolean) {

        DISPLAY_FIELD_ASCENDING(SharedRes.strings.display_field_ascending, true),
        DISPLAY_FIELD_DESCENDING(SharedRes.strings.display_field_descending, false),
        LAST_UPDATED_ASCENDING(SharedRes.strings.last_updated_ascending, true),
        LAST_UPDATED_DESCENDING(SharedRes.strings.last_updated_descending, false),
        DISTANCE_ASCENDING(SharedRes.strings.distance_ascending, true),
        DISTANCE_DESCENDING(SharedRes.strings.distance_descending, false),
        TYPE_ASCENDING(SharedRes.strings.type_ascending, true),
        TYPE_DESCENDING(SharedRes.strings.type_descending, false);

        companion object {
            fun getDefault(): SortOption {
                return DISPLAY_FIELD_ASCENDING
            }
        }

    }

    /**
     * Ascending and descending options share one comparator builder and differ only in the
     * isAscending flag passed to it.
     */
    fun getSortComparator(sortOption: SortOption) : Comparator<FormListDisplayItem>  {
        return  when (sortOption) {
            SortOption.DISPLAY_FIELD_ASCENDING -> displayFieldSort(sortOption.isAscending)
            SortOption.DISPLAY_FIELD_DESCENDING -> displayFieldSort(sortOption.isAscending)
            SortOption.LAST_UPDATED_ASCENDING -> lastUpdatedSort(sortOption.isAscending)
            SortOption.LAST_UPDATED_DESCENDING -> lastUpdatedSort(sortOption.isAscending)
            SortOption.DISTANCE_ASCENDING -> distanceSort(sortOption.isAscending)
            SortOption.DISTANCE_DESCENDING -> distanceSort(sortOption.isAscending)
            SortOption.TYPE_ASCENDING -> typeSort(sortOption.isAscending)
            SortOption.TYPE_DESCENDING -> typeSort(sortOption.isAscending)
        }
    }

    private fun displayFieldSort(isAscending: Boolean) :
            Comparator<FormListDisplayItem> {

        // Swapping operands gives descending order: for DISPLAY_FIELD_DESCENDING with line1 "A"
        // and "B", compare(A, B) becomes "B".compareTo("A"), which is positive, so A sorts after
        // B.
        return Comparator { _lhs, _rhs ->
            val lhs = if (isAscending) _lhs else _rhs
            val rhs = if (isAscending) _rhs else _lhs
            when {
                // A null left operand sorts first, and two nulls compare as equal.
                lhs == null && rhs == null -> 0
                lhs == null -> -1
                else -> lhs.line1.compareTo(rhs.line1)
            }
        }
    }

    private fun typeSort(isAscending: Boolean)
            : Comparator<FormListDisplayItem> {
        return Comparator { _lhs, _rhs ->
            val lhs = if (isAscending) _lhs else _rhs
            val rhs = if (isAscending) _rhs else _lhs
            // Primary ordering is by type, and equal types fall through to the line1 tie-break.
            var result = when {
                lhs == null && rhs == null -> 0
                lhs == null -> -1
                else -> lhs.type.compareTo(rhs.type)
            }
            secondarySort(result, lhs!!, rhs!!)
        }
    }

    private fun lastUpdatedSort(isAscending : Boolean) :
            Comparator<FormListDisplayItem> {
        return Comparator { _lhs, _rhs ->
            val lhs = if (isAscending) _lhs else _rhs
            val rhs = if (isAscending) _rhs else _lhs
            // Primary ordering is by lastUpdatedDate, whose compareTo decides how dates rank.
            var result = when {
                lhs == null && rhs == null -> 0
                lhs == null -> -1
                else -> lhs.lastUpdatedDate.compareTo(rhs.lastUpdatedDate)
            }
            secondarySort(result, lhs!!, rhs!!)
        }

    }

    private fun distanceSort(isAscending: Boolean)
            : Comparator<FormListDisplayItem> {
        return Comparator { _lhs, _rhs ->
            val lhs = if (isAscending) _lhs else _rhs
            val rhs = if (isAscending) _rhs else _lhs
            // Primary ordering is by distance.
            var result = when {
                lhs == null && rhs == null -> 0
                lhs == null -> -1
                else -> lhs.distance.compareTo(rhs.distance)
            }
            secondarySort(result,lhs!!, rhs!!)
        }
    }

    /**
     * The caller has already swapped lhs and rhs for descending options, so the line1 tie-break
     * runs in the same direction as the primary field. For example, two items at equal distance
     * sorted descending are also ordered by line1 descending.
     */
    private fun secondarySort(result :Int,
        lhs : FormListDisplayItem,
        rhs : FormListDisplayItem
    ): Int {
        var comparatorResult = result
        if (result == 0) {
            comparatorResult = lhs.line1.compareTo(rhs.line1);
        }
        return comparatorResult
    }

    /**
     * Composable because each label is resolved to text through text() during composition.
     */
    @Composable
    fun getSortDropDownDisplayItems(selectedSortOption : SortOption)
    :List<DropdownPopupDisplayItem> {
        val sortDropdownPopupDisplayItems: ArrayList<DropdownPopupDisplayItem> =
           arrayListOf()

        // Adds one entry per option in declaration order, and an entry is checked when its label
        // equals the selected option's label.
        for (sortOption in SortOption.values()) {
            sortDropdownPopupDisplayItems.add(DropdownPopupDisplayItem(
                text = sortOption.label.text(),
                isChecked = sortOption.label == selectedSortOption.label
            ))
        }
        return sortDropdownPopupDisplayItems
    }
}
