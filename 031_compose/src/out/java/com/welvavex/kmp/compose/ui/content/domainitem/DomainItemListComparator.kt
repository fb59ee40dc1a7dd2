/*
 * Builds comparators that order domain item list entries by a chosen sort column. createComparator
 * picks a base comparator by column name: distance from the current location, priority precedence,
 * last-updated timestamp, or the custom field type's own comparator. It then wraps that comparator
 * so entries with no value for the column always come last in either direction, and it applies the
 * direction multiplier only between entries that both have values. Column values come from an
 * entry's card rows through findRowItemByColumnName. Distance and priority lookups also query the
 * repository, and ties mostly fall back to case-insensitive title order.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DisplayFieldParser
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemListEntity
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainValueData
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.toPositionMetaDataOfPointType
import com.welvavex.data.sync.cityworkssync.common.CommonSortOptions
import com.welvavex.kmp.compose.DistanceMeasurer
import com.welvavex.kmp.compose.ui.content.module.CardRow
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RowItem
import com.welvavex.kmp.util.StringUtils

fun createComparator(
    sortOption: SortOptionsListState,
    domainItemRepository: DomainItemRepositoryInterface,
    currentLocation: PositionMetaData?
): Comparator<DomainItemListEntity> {
    // With no current location, userPoint is null, and DistanceMeasurer is still constructed with
    // that null point.
    val geometry = currentLocation?.toMapGeometry()
    val userPoint = geometry?.toPositionMetaDataOfPointType()
    // The measurer is created only for the distance column, so the other branches get null.
    val distanceMeasurer = if (sortOption.columnName == CommonSortOptions.distance.columnName) {
        DistanceMeasurer(userPoint)
    } else {
        null
    }

    val baseComparator: Comparator<DomainItemListEntity> = when (sortOption.columnName) {
        CommonSortOptions.distance.columnName -> {
            // This cannot fail, because the measurer above was built for exactly this column.
            requireNotNull(distanceMeasurer)
            getDistanceComparator(domainItemRepository, distanceMeasurer)
        }

        "workOrderPriority", "priority" -> {
            getPriorityComparator(sortOption, domainItemRepository)
        }

        "lastUpdated" -> {
            getLastUpdatedComparator()
        }

        else -> {
            getDefaultComparator(sortOption)
        }
    }

    // Priority columns are sorted in the reverse of the requested direction.
    val descending = listOf("workOrderPriority", "priority").contains(sortOption.columnName)
    // Example: a priority column with isAscending true gives true != true, which is false, so the
    // multiplier is -1 and the order is reversed; an ascending non-priority column gives true !=
    // false and a multiplier of 1.
    val directionMultiplier = if (sortOption.isAscending != descending) 1 else -1

    // Emptiness is checked again on every comparison, so a distance sort reads each entry from the
    // repository and parses its geometry here as well as in the base comparator.
    return Comparator { lhs, rhs ->
        val lhsEmpty = shouldSortLast(lhs, sortOption, domainItemRepository, distanceMeasurer)
        val rhsEmpty = shouldSortLast(rhs, sortOption, domainItemRepository, distanceMeasurer)

        when {
            lhsEmpty && rhsEmpty -> 0
            // These results bypass directionMultiplier, so a descending sort cannot move empty
            // entries to the front.
            lhsEmpty -> 1
            rhsEmpty -> -1
            else -> directionMultiplier * baseComparator.compare(lhs, rhs)
        }
    }

}

/**
 * Decides whether an entry has no usable value for the sort column, using the same missing-value
 * cases as the matching base comparator.
 */
private fun shouldSortLast(
    item: DomainItemListEntity,
    sortOption: SortOptionsListState,
    domainItemRepository: DomainItemRepositoryInterface,
    distanceMeasurer: DistanceMeasurer?
): Boolean {
    return when (sortOption.columnName) {
        "workOrderPriority", "priority" ->
            getPriority(item, sortOption) == null
        "lastUpdated" ->
            (item as? DomainItemListDisplayItem)?.lastupdated == null
        CommonSortOptions.distance.columnName -> {
            requireNotNull(distanceMeasurer) { "distanceMeasurer required for distance sort" }
            // An entry the repository cannot resolve, or one without parsable geometry, yields
            // Double.MAX_VALUE and is treated as empty.
            val domainItem = domainItemRepository.getDomainItem(item.id)
            calculateDistance(domainItem, distanceMeasurer) == Double.MAX_VALUE
        }
        else -> {
            val customFieldData = getCustomFieldValue(item, sortOption.columnName)
            // A custom field counts as empty when its row is missing, its value is null, or it
            // flags itself empty.
            customFieldData == null || customFieldData.value == null || customFieldData.isEmpty
        }
    }
}

fun getDistanceComparator(
    domainItemRepository: DomainItemRepositoryInterface,
    distanceMeasurer: DistanceMeasurer
): Comparator<DomainItemListEntity> = Comparator { lhs, rhs ->
    val lhsDomainItem = domainItemRepository.getDomainItem(lhs.id)
    val rhsDomainItem = domainItemRepository.getDomainItem(rhs.id)
    compareByDistance(lhsDomainItem, rhsDomainItem, distanceMeasurer)
}

private fun compareByDistance(
    lhsDomainItem: DomainItemDisplayItem?,
    rhsDomainItem: DomainItemDisplayItem?,
    distanceMeasurer: DistanceMeasurer
): Int {
    // Missing geometry gives Double.MAX_VALUE, so those items compare after every located item.
    val lhsDistance = calculateDistance(lhsDomainItem, distanceMeasurer)
    val rhsDistance = calculateDistance(rhsDomainItem, distanceMeasurer)

    // Nearer items order before farther ones, and equal distances fall back to the display name,
    // ignoring case.
    return when {
        lhsDistance < rhsDistance -> -1
        lhsDistance > rhsDistance -> 1
        else -> StringUtils.compareIgnoreCase(
            lhsDomainItem?.domainItem?.displayname,
            rhsDomainItem?.domainItem?.displayname
        )
    }
}

/**
 * Returns the measured distance to the item's parsed geometry, or Double.MAX_VALUE as a marker
 * when the item, its geometry text or the parsed result is null.
 */
private fun calculateDistance(
    domainItem: DomainItemDisplayItem?,
    distanceMeasurer: DistanceMeasurer
): Double {
    val geometry =
        domainItem?.domainItem?.geometry?.let { MapGeometry.parseJsonGeometry(it) }

    return if (geometry != null) {
        distanceMeasurer.getDistance(geometry)
    } else {
        Double.MAX_VALUE
    }
}

fun getPriorityComparator(
    sortOption: SortOptionsListState,
    domainItemRepository: DomainItemRepositoryInterface
): Comparator<DomainItemListEntity> = Comparator { lhs, rhs ->
    val lhsPriority = getPriority(lhs, sortOption)
    val rhsPriority = getPriority(rhs, sortOption)

    comparePriorities(lhsPriority, rhsPriority, domainItemRepository, lhs, rhs)
}

/**
 * Maps the entry's raw field value through the attribute definition's customFieldValueInfos to its
 * domain value, and returns null if any link in that chain is missing.
 */
fun getPriority(
    item: DomainItemListEntity,
    sortOption: SortOptionsListState
): DomainValueData? {
    val customFieldData = getCustomFieldValue(item, sortOption.columnName)
    return customFieldData?.value?.let { value ->
        customFieldData.attributeDefinition.customFieldValueInfos?.get(value)?.domainValue
    }
}

/**
 * Only DomainItemListDisplayItem carries card rows, so any other entity type yields null.
 */
private fun getCustomFieldValue(item: DomainItemListEntity, columnName: String): CustomFieldData? =
    (item as? DomainItemListDisplayItem)?.let { displayItem ->
        findRowItemByColumnName(displayItem.cardRow, columnName)?.value
    }

private fun getLastUpdatedComparator(): Comparator<DomainItemListEntity> =
    Comparator { lhs, rhs ->
        val lhsTs = (lhs as? DomainItemListDisplayItem)?.lastupdated
        val rhsTs = (rhs as? DomainItemListDisplayItem)?.lastupdated

        // Entries without a timestamp order after those with one, and equal or both-missing
        // timestamps fall back to the title.
        when {
            lhsTs == null && rhsTs == null -> StringUtils.compareIgnoreCase(lhs.title, rhs.title)
            lhsTs == null -> 1
            rhsTs == null -> -1
            else -> {
                val cmp = lhsTs.compareTo(rhsTs)
                if (cmp == 0) {
                    StringUtils.compareIgnoreCase(lhs.title, rhs.title)
                } else cmp
            }
        }
    }

fun comparePriorities(
    lhsPriority: DomainValueData?,
    rhsPriority: DomainValueData?,
    domainItemRepository: DomainItemRepositoryInterface,
    lhs: DomainItemListEntity,
    rhs: DomainItemListEntity
): Int {
    // A missing priority orders after a present one, and any tie is then broken by the title.
    val cmp = when {
        (lhsPriority == null) && (rhsPriority == null) -> 0
        lhsPriority == null -> 1
        rhsPriority == null -> -1
        else -> compareCategoryValues(lhsPriority, rhsPriority, domainItemRepository)
    }

    return if (cmp == 0) {
        StringUtils.compareIgnoreCase(lhs.title, rhs.title)
    } else {
        cmp
    }
}

/**
 * Orders two priorities by the precedence of their repository category values, looked up by the
 * priority id as a string.
 */
fun compareCategoryValues(
    lhsPriority: DomainValueData,
    rhsPriority: DomainValueData,
    domainItemRepository: DomainItemRepositoryInterface
): Int {
    val lhsCategoryValue = domainItemRepository.getCategoryValue(lhsPriority.id.toString())
    val rhsCategoryValue = domainItemRepository.getCategoryValue(rhsPriority.id.toString())

    return when {
        lhsCategoryValue == null && rhsCategoryValue == null -> {
            StringUtils.compareIgnoreCase(lhsPriority.description, rhsPriority.description)
        }
        // Unlike the null handling elsewhere, a priority with no category value orders before one
        // that has a value; when both lack one, descriptions decide.
        lhsCategoryValue == null -> -1
        rhsCategoryValue == null -> 1
        else -> lhsCategoryValue.precedence.compareTo(rhsCategoryValue.precedence)
    }
}

fun getDefaultComparator(sortOption: SortOptionsListState): Comparator<DomainItemListEntity> =
    Comparator { lhs, rhs ->
        val lhsCustomFieldData = getCustomFieldValue(lhs, sortOption.columnName)
        val rhsCustomFieldData = getCustomFieldValue(rhs, sortOption.columnName)

        when {
            (lhsCustomFieldData == null) && (rhsCustomFieldData == null) -> {
                StringUtils.compareIgnoreCase(lhs.title, rhs.title)
            }
            lhsCustomFieldData == null -> 1
            rhsCustomFieldData == null -> -1
            else -> {
                // The comparator is taken from the left field's base abstract type and receives
                // both attribute definitions.
                val comparator =
                    lhsCustomFieldData.attributeDefinition.baseAbstractType.getComparator(
                        lhsCustomFieldData.attributeDefinition,
                        rhsCustomFieldData.attributeDefinition
                    )
                val cmp = comparator.compare(lhsCustomFieldData.value, rhsCustomFieldData.value)
                if (cmp == 0) {
                    StringUtils.compareIgnoreCase(lhs.title, rhs.title)
                } else {
                    cmp
                }
            }
        }
    }

/**
 * Flattens the card items of all rows and returns the first item whose column name contains
 * columnName as one of its parts; a null row list or null card items give no match.
 */
fun findRowItemByColumnName(
    cardRow: List<CardRow>?,
    columnName: String
): RowItem? = cardRow?.flatMap { it.cardItems ?: emptyList() }?.find { item ->
    // A column name may combine several columns joined by '+' (outside quotes) or '|'.
    val columnNames = item.columnName
        ?.split(DisplayFieldParser.matchPlusNotInQuotes)
        ?.dropLastWhile { it.isEmpty() }
        ?.toTypedArray()
        ?.map { it.split("|") }
        ?.flatten()

    columnNames?.any { it == columnName } ?: false
}
