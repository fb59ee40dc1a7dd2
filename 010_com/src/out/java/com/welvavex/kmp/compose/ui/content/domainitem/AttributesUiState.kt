package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem

data class AttributesUiState(
    val isLoading: Boolean = false,
    val isWorkflowActionsAvailable: Boolean = false,
    val customFieldPages: List<CustomFieldPage>? = null,
    val displayGroupList: List<DisplayGroupsDisplayItem>? = null,
    val selectedDisplayGroup: DisplayGroupsDisplayItem? = null,
    val domainItemAttributes: Map<String, AttributeUiState>? = null,
    val supportsDocuments: Boolean = true,
    val title: String? = null,
    val nonDisplayGroupErrorFieldScrollIndex: Int = -1,
) {
    /**
     * Index counts only pages whose show is true; null when customFieldPages is null or index is
     * out of range. Example: [shown, hidden, shown] at index 1 returns the third page.
     */
    fun getVisiblePageAtIndex(index: Int) =
        customFieldPages?.filter { it.show }?.getOrNull(index)
}
