/*
 * Builds comparators that order domain item list entries by the field named in a sort option.
 * createComparator picks a priority, default or distance ordering by column name and then may
 * reverse it. Priority maps a field value to a domain value and then to a repository category
 * precedence, while default defers to the field type's comparator. Both read values through
 * findRowItemByColumnName, and their ties fall back to case-insensitive title.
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
 * Both "priority" and "workOrderPriority" share the priority ordering; any other column name falls
 * to the default field ordering.
 */
fun createComparator(
    sortOption: SortOptionsListState,
    domainItemRepository: DomainItemRepositoryInterface
): Comparator<DomainItemListEntity> {
    val comparator = when (sortOption.columnName) {
        "priority" -> getPriorityComparator(sortOption, domainItemRepository)
        "workOrderPriority" -> getPriorityComparator(sortOption, domainItemRepository)
        "__distance" ->
            // Sorting by distance keeps the existing order
            object : Comparator<DomainItemListEntity> {
                // A constant 0 stays 0 when reversed, so the direction check has no effect here.
                override fun compare(
                    lhs: DomainItemListEntity,
                    rhs: DomainItemListEntity
                ) = 0
            }
        else -> getDefaultComparator(sortOption)
    }

    // "priority" is reversed relative to the requested direction
    return if (sortOption.isAscending == (sortOption.columnName == "priority")) {
        // Reversed when ascending for "priority" or descending for any other column: "priority"
        // with isAscending true gives true == true, and "workOrderPriority" with isAscending false
        // gives false == false.
        comparator.reversed()
    } else {
        comparator
    }
}

fun getPriorityComparator(
    sortOption: SortOptionsListState,
    domainItemRepository: DomainItemRepositoryInterface
): Comparator<DomainItemListEntity> {
    return Comparator { lhs, rhs ->
        val lhsPriority = getPriority(lhs, sortOption)
        val rhsPriority = getPriority(rhs, sortOption)

        comparePriorities(lhsPriority, rhsPriority, domainItemRepository, lhs, rhs)
    }
}

/**
 * Returns null when the item is not a display item, has no matching row, holds a null value, or
 * that value has no entry in the field's value-info map.
 */
fun getPriority(item: DomainItemListEntity, sortOption: SortOptionsListState): DomainValueData? {
    val customFieldData = getCustomFieldValue(item, sortOption.columnName)
    return customFieldData?.value?.let { value ->
        customFieldData.attributeDefinition.customFieldValueInfos?.get(value)?.domainValue
    }
}
private fun getCustomFieldValue(item: DomainItemListEntity, columnName: String): CustomFieldData? {
    return (item as? DomainItemListDisplayItem)?.let { displayItem ->
        findRowItemByColumnName(displayItem.cardRow, columnName)?.value
    }
}
fun comparePriorities(
    lhsPriority: DomainValueData?,
    rhsPriority: DomainValueData?,
    domainItemRepository: DomainItemRepositoryInterface,
    lhs: DomainItemListEntity,
    rhs: DomainItemListEntity
): Int {
    val result = when {
        lhsPriority == null && rhsPriority == null -> 0
        // A missing priority sorts before a present one, before any reversal is applied.
        lhsPriority == null -> -1
        rhsPriority == null -> 1
        else -> compareCategoryValues(lhsPriority, rhsPriority, domainItemRepository)
    }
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
    // A missing category lookup yields null.
    val lhsCategoryValue = domainItemRepository.getCategoryValue(lhsPriority.id.toString())
    val rhsCategoryValue = domainItemRepository.getCategoryValue(rhsPriority.id.toString())

    return when {
        // When neither id has a category, descriptions decide, ignoring case; otherwise a missing
        // category sorts first and present ones compare by precedence.
        lhsCategoryValue == null && rhsCategoryValue == null ->
            StringUtils.compareIgnoreCase(lhsPriority.description, rhsPriority.description)
        lhsCategoryValue == null -> -1
        rhsCategoryValue == null -> 1
        else -> lhsCategoryValue.precedence.compareTo(rhsCategoryValue.precedence)
    }
}

fun getDefaultComparator(sortOption: SortOptionsListState): Comparator<DomainItemListEntity> {
    return Comparator { lhs, rhs ->
        val lhsCustomFieldData = getCustomFieldValue(lhs, sortOption.columnName)
        val rhsCustomFieldData = getCustomFieldValue(rhs, sortOption.columnName)

        when {
            lhsCustomFieldData == null && rhsCustomFieldData == null ->
                StringUtils.compareIgnoreCase(lhs.title, rhs.title)
            // A missing field sorts last here, the opposite of the priority ordering.
            lhsCustomFieldData == null -> 1
            rhsCustomFieldData == null -> -1
            else -> {
                // Only the left item's attribute definition picks the type comparator, which is
                // then applied to both raw values.
                val typeComparator = lhsCustomFieldData.attributeDefinition.baseAbstractType
                    .getComparator(lhsCustomFieldData.attributeDefinition)
                val result =
                    typeComparator.compare(
                        lhsCustomFieldData.value,
                        rhsCustomFieldData.value
                    )
                if (result == 0) {
                    StringUtils.compareIgnoreCase(lhs.title, rhs.title)
                } else {
                    result
                }
            }
        }
    }
}

fun findRowItemByColumnName(cardRow: List<CardRow>?, columnName: String): RowItem? {
    // Card items of all rows are searched in order, and the first one whose column name contains
    // the requested name is returned.
    return cardRow?.flatMap { it.cardItems.orEmpty() }
        ?.firstOrNull { rowItem ->
            // A column name may hold several names joined by unquoted "+" or by "|"
            val parsedColumnName = rowItem.columnName
                ?.split(DisplayFieldParser.matchPlusNotInQuotes, 0)
                ?.dropLastWhile { it.isEmpty() }
                ?.toTypedArray()
                ?.map { it.split("|") }
                ?.flatten()
            // Matching is exact and case-sensitive on each part; a column name "a|b" yields "a"
            // and "b", so "b" matches while "B" does not.
            parsedColumnName?.firstOrNull { it == columnName } != null
        }
}
