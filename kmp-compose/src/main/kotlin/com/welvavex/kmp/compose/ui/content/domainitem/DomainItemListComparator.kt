/*
 * Builds comparators that order domain list items by the column chosen in the sort options.
 * createComparator picks a priority-based comparator for the two priority columns, a comparator
 * that treats every pair as equal for distance, or a comparator driven by the field's attribute
 * type, and then may reverse it. Field values are read from an item's card rows by matching the
 * column name. When values are missing or equal, items fall back to case-insensitive title order,
 * and items without a value come first before any reversal.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DisplayFieldParser
import com.welvavex.data.repository.domainitem.DomainItemListEntity
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainValueData
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.ui.content.module.CardRow
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RowItem
import com.welvavex.kmp.util.StringUtils

/**
 * Create a comparator based on the current sort options
 */
fun createComparator(sortOption: SortOptionsListState, domainItemRepository: DomainItemRepositoryInterface): Comparator<DomainItemListEntity> {
    val baseComparator = when (sortOption.columnName) {
        "priority" -> getPriorityComparator(sortOption, domainItemRepository)
        "workOrderPriority" -> getPriorityComparator(sortOption, domainItemRepository)
        // Distance sorting does not order items here
        "__distance" -> Comparator { _, _ -> 0 }
        else -> getDefaultComparator(sortOption)
    }

    // Reversal depends on both direction and column: "priority" ascending is reversed and
    // "priority" descending is kept, while any other column, "workOrderPriority" included, is kept
    // when ascending and reversed when descending.
    return if (sortOption.isAscending == (sortOption.columnName == "priority")) {
        baseComparator.reversed()
    } else {
        baseComparator
    }
}

fun getPriorityComparator(sortOption: SortOptionsListState, domainItemRepository: DomainItemRepositoryInterface): Comparator<DomainItemListEntity> {
    return Comparator { lhs, rhs ->
        val lhsPriority = getPriority(lhs, sortOption)
        val rhsPriority = getPriority(rhs, sortOption)

        comparePriorities(lhsPriority, rhsPriority, domainItemRepository, lhs, rhs)
    }
}

fun getPriority(item: DomainItemListEntity, sortOption: SortOptionsListState): DomainValueData? {
    // Returns null when the item carries no matching row; otherwise the stored value name is the
    // key into the attribute's customFieldValueInfos map.
    val customFieldData = item.getCustomFieldValue(sortOption.columnName) ?: return null
    return (customFieldData.value)?.let { valueName ->
        val customFieldValueInfos =
            customFieldData.attributeDefinition.customFieldValueInfos ?: return@let null
        customFieldValueInfos[valueName]?.domainValue
    }
}

private fun DomainItemListEntity.getCustomFieldValue(columnName: String): CustomFieldData? {
    // Only DomainItemListDisplayItem exposes card rows, so every other entity yields null and
    // sorts as having no value.
    return when (this) {
        is DomainItemListDisplayItem -> {
            val rowItem = findRowItemByColumnName(cardRow, columnName)
            rowItem?.value
        }
        else -> null
    }
}

fun comparePriorities(
    lhsPriority: DomainValueData?,
    rhsPriority: DomainValueData?,
    domainItemRepository: DomainItemRepositoryInterface,
    lhs: DomainItemListEntity,
    rhs: DomainItemListEntity
): Int {
    // A missing priority sorts before a present one. For example, null against a set priority
    // gives -1.
    val result = when {
        lhsPriority == null && rhsPriority == null -> 0
        lhsPriority == null -> -1
        rhsPriority == null -> 1
        else -> compareCategoryValues(lhsPriority, rhsPriority, domainItemRepository)
    }

    // Any tie, including two missing priorities, is decided by the items' titles.
    return if (result == 0) {
        StringUtils.compareIgnoreCase(lhs.title, rhs.title)
    } else {
        result
    }
}

fun compareCategoryValues(
    lhsPriority: DomainValueData,
    rhsPriority: DomainValueData,
    domainItemRepository: DomainItemRepositoryInterface
): Int {
    // Category values are looked up by the priority id converted to a string, and their precedence
    // sets the order.
    val lhsCategoryValue = domainItemRepository.getCategoryValue(lhsPriority.id.toString())
    val rhsCategoryValue = domainItemRepository.getCategoryValue(rhsPriority.id.toString())

    return when {
        // When neither priority has a category value, their descriptions are compared, ignoring
        // case.
        lhsCategoryValue == null && rhsCategoryValue == null ->
            StringUtils.compareIgnoreCase(lhsPriority.description, rhsPriority.description)
        lhsCategoryValue == null -> -1
        rhsCategoryValue == null -> 1
        else -> lhsCategoryValue.precedence.compareTo(rhsCategoryValue.precedence)
    }
}

fun getDefaultComparator(sortOption: SortOptionsListState): Comparator<DomainItemListEntity> {
    return Comparator { lhs, rhs ->
        val lhsCustomFieldData = lhs.getCustomFieldValue(sortOption.columnName)
        val rhsCustomFieldData = rhs.getCustomFieldValue(sortOption.columnName)

        when {
            lhsCustomFieldData != null && rhsCustomFieldData != null -> {
                // The comparator comes from the left item's attribute definition and is used for
                // both values.
                val valueComparator = lhsCustomFieldData.attributeDefinition.baseAbstractType
                    .getComparator(lhsCustomFieldData.attributeDefinition)
                val result = valueComparator.compare(lhsCustomFieldData.value, rhsCustomFieldData.value)
                if (result == 0) {
                    StringUtils.compareIgnoreCase(lhs.title, rhs.title)
                } else {
                    result
                }
            }
            lhsCustomFieldData == null && rhsCustomFieldData != null -> -1
            lhsCustomFieldData != null && rhsCustomFieldData == null -> 1
            else -> StringUtils.compareIgnoreCase(lhs.title, rhs.title)
        }
    }
}

fun findRowItemByColumnName(cardRow: List<CardRow>?, columnName: String): RowItem? {
    // Flattens the items of all card rows, skipping null item lists, and returns the first item
    // whose column name matches once it is split with matchPlusNotInQuotes and then on "|". A null
    // cardRow gives null.
    return cardRow?.flatMap { it.cardItems ?: emptyList() }
        ?.firstOrNull { rowItem ->
            rowItem.columnName?.let { colName ->
                DisplayFieldParser.matchPlusNotInQuotes.split(colName, 0).dropLastWhile { it.isEmpty() }.flatMap { it.split("|")  }
            }?.contains(columnName) == true
        }
}
