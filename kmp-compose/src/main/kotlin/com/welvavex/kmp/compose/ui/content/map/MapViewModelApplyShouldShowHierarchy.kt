package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.domainitem.DomainItemData
import kotlin.jvm.internal.Ref

// relateditemid1 has the form "<entity>/<featureId>"; yields null when there is no related item.
internal suspend fun MapViewModel.applyShouldShowHierarchy(
    domainItem: DomainItemData?,
    shouldShowHierarchyRef: Ref.BooleanRef
) = domainItem?.relateditemid1?.split("/")?.let { relatedItemIds ->
    val entity = relatedItemIds[0]
    // A relateditemid1 without "/" names no feature, and the ref keeps its previous value.
    val featureId = relatedItemIds.getOrNull(1) ?: return@let
    // The ref keeps its previous value when featureItem is null.
    if (featureItem != null) {
        shouldShowHierarchyRef.element = shouldShowHierarchy(
            featureId,
            entity
        )
    }
}
