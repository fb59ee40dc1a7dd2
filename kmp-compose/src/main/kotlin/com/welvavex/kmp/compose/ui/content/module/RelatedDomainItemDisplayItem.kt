/*
 * Holds one titled group of related domain items, tagged with an attribute type and an optional
 * type description.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.domainitem.DomainItemAttributeType

data class RelatedDomainItemDisplayItem(
    val title: String,
    val attributeType: DomainItemAttributeType,
    val domainItemTypeDescription: String? = null,
    val domainItemList: List<DomainItemListDisplayItem>
)
