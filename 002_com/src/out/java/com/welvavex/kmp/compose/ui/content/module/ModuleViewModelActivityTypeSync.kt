/*
 * Copies each classification's child-item download flag onto the activity types in the UI state
 * that point to it by classification id. Activity types with no matching classification keep their
 * current flag.
 */
package com.welvavex.kmp.compose.ui.content.module

import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.update
import tables.domain.DomainItemClassification

private suspend fun ModuleViewModel.syncActivityTypesWithClassifications(
    classifications: List<DomainItemClassification>
) {
    _uiState.update {
        it.copy(
            activityTypes = it.activityTypes.map { activityType ->
                val matchingClassification = classifications.find { it.id == activityType.classificationId }
                if (matchingClassification != null) {
                    activityType.copy(
                        isDownloadingChildItems = matchingClassification.isDownloadingChildItems ?: false
                    )
                } else {
                    activityType
                }
            }.toImmutableList()
        )
    }
}
