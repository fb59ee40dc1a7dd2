/*
 * Builds comparators that sort list display items by the column named in a sort option.
 * createComparator picks one of three strategies by that name and then may reverse it:
 * "__distance" ranks every pair as equal, priority columns rank by a precedence value looked up in
 * the repository, and other columns use the comparator of the field's own attribute type. Both the
 * priority and default strategies find a column's value with findRowItemByColumnName and break
 * ties by case-insensitive title.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.DisplayFieldParser
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainValueData
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.ui.content.module.CardRow
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RowItem
import com.welvavex.kmp.util.StringUtils

fun createComparator(
  sortOption: SortOptionsListState,
  domainItemRepository: DomainItemRepositoryInterface,
): Comparator<DomainItemListDisplayItem> {
  // Any column name not listed here, including an empty one, goes to the default strategy.
  val comparator =
    when (sortOption.columnName) {
      "__distance" -> Comparator { _, _ -> 0 }

      "workOrderPriority",
      "priority",
      -> getPriorityComparator(sortOption, domainItemRepository)

      else -> getDefaultComparator(sortOption)
    }

  // The "priority" column runs in the opposite direction to the other columns
  return if (sortOption.isAscending == (sortOption.columnName == "priority")) {
    // Reverse when the two flags match. For example, ascending "priority" gives true == true, so
    // it is reversed, and descending "workOrderPriority" gives false == false, so it is also
    // reversed.
    comparator.reversed()
  } else {
    comparator
  }
}

fun getPriorityComparator(
  sortOption: SortOptionsListState,
  domainItemRepository: DomainItemRepositoryInterface,
): Comparator<DomainItemListDisplayItem> {
  return Comparator { lhs, rhs ->
    val lhsPriority = getPriority(lhs, sortOption)
    val rhsPriority = getPriority(rhs, sortOption)
    comparePriorities(lhsPriority, rhsPriority, domainItemRepository, lhs, rhs)
  }
}

fun getPriority(
  item: DomainItemListDisplayItem,
  sortOption: SortOptionsListState,
): DomainValueData? {
  val rowItem = findRowItemByColumnName(item.cardRow, sortOption.columnName)
  // Null when the item has no matching row item or that row item has no value.
  val customFieldData = rowItem?.value ?: return null
  val customFieldValue = customFieldData.value ?: return null
  // Maps the stored field value to its domain value; a value with no mapping entry also yields
  // null.
  return customFieldData.attributeDefinition.customFieldValueInfos?.get(customFieldValue)
    ?.domainValue
}

fun comparePriorities(
  lhsPriority: DomainValueData?,
  rhsPriority: DomainValueData?,
  domainItemRepository: DomainItemRepositoryInterface,
  lhs: DomainItemListDisplayItem,
  rhs: DomainItemListDisplayItem,
): Int {
  val comparison =
    when {
      // Before any reversal, an item without a priority sorts before an item with one.
      lhsPriority == null && rhsPriority == null -> 0
      lhsPriority == null -> -1
      rhsPriority == null -> 1
      else -> compareCategoryValues(lhsPriority, rhsPriority, domainItemRepository)
    }
  return if (comparison == 0) {
    // Fall back to title ordering
    StringUtils.compareIgnoreCase(lhs.title, rhs.title)
  } else {
    comparison
  }
}

fun compareCategoryValues(
  lhsPriority: DomainValueData,
  rhsPriority: DomainValueData,
  domainItemRepository: DomainItemRepositoryInterface,
): Int {
  // Precedence is found through the priority's id as a string. If both lookups fail, the
  // descriptions decide, and a result of 0 still falls back to the titles.
  val lhsCategoryValue = domainItemRepository.getCategoryValue(lhsPriority.id.toString())
  val rhsCategoryValue = domainItemRepository.getCategoryValue(rhsPriority.id.toString())
  return when {
    lhsCategoryValue == null && rhsCategoryValue == null ->
      StringUtils.compareIgnoreCase(lhsPriority.description, rhsPriority.description)

    lhsCategoryValue == null -> -1
    rhsCategoryValue == null -> 1
    else -> lhsCategoryValue.precedence.compareTo(rhsCategoryValue.precedence)
  }
}

fun getDefaultComparator(
  sortOption: SortOptionsListState
): Comparator<DomainItemListDisplayItem> {
  return Comparator { lhs, rhs ->
    val lhsCustomFieldData =
      findRowItemByColumnName(lhs.cardRow, sortOption.columnName)?.value
    val rhsCustomFieldData =
      findRowItemByColumnName(rhs.cardRow, sortOption.columnName)?.value
    // If either item lacks the field, the two are compared by title alone.
    if (lhsCustomFieldData != null && rhsCustomFieldData != null) {
      // The comparator comes from the left item's attribute definition only.
      val result =
        lhsCustomFieldData.attributeDefinition.baseAbstractType
          .getComparator(lhsCustomFieldData.attributeDefinition)
          .compare(lhsCustomFieldData.value, rhsCustomFieldData.value)

      if (result == 0) {
        StringUtils.compareIgnoreCase(lhs.title, rhs.title)
      } else {
        result
      }
    } else {
      StringUtils.compareIgnoreCase(lhs.title, rhs.title)
    }
  }
}

fun findRowItemByColumnName(cardRow: List<CardRow>?, columnName: String): RowItem? {
  // Searches the card items of every row. A column name can hold several names, split on the
  // parser's pattern (trailing empty parts dropped) and then on "|". The item matches if any
  // resulting part equals columnName. A null cardRow or a null column name gives no match.
  return cardRow?.flatMap { it.cardItems ?: emptyList() }?.find { rowItem ->
    rowItem.columnName?.split(DisplayFieldParser.matchPlusNotInQuotes)
      ?.dropLastWhile { it.isEmpty() }
      ?.flatMap { it.split("|") }
      ?.contains(columnName) == true
  }
}
