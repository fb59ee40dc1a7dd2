/*
 * Decides from a domain item's relateditemid1 whether the hierarchy toggle applies, by splitting
 * the value and passing its parts to the two-argument shouldShowHierarchy. It returns false for a
 * null item or a null relateditemid1.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.domainitem.DomainItemData
import kotlinx.coroutines.coroutineScope

suspend fun MapViewModel.shouldShowHierarchy(domainItem: DomainItemData?): Boolean {
    var shouldShowHierarchy = false
    coroutineScope {
        // relateditemid1 has the form "<entity>/<featureId>"
        domainItem?.relateditemid1?.let { relatedItemId ->
            val relatedItemIdDetailsString = relatedItemId.split("/")
            // For "pole/42" this gives description "pole" and id "42"; any segments after the
            // second are ignored.
            val relatedItemDetailDescription = relatedItemIdDetailsString[0]
            // A relateditemid1 without "/" names no feature and gives false.
            val itemId = relatedItemIdDetailsString.getOrNull(1) ?: return@let
            // The overload is only called when featureItem is set; otherwise the result stays
            // false.
            if (featureItem != null) {
                shouldShowHierarchy =
                    shouldShowHierarchy(itemId, relatedItemDetailDescription)
            }
        }
    }
    return shouldShowHierarchy
}
