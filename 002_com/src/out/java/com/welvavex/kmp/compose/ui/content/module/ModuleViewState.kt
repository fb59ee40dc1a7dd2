/*
 * Holds the whole state of a module screen as one immutable value with a default for every field,
 * so a fresh instance describes the starting screen. Plain fields say what to show, while the
 * three shared flows inside it carry one-off events instead of lasting values.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Because copy() is shallow, each copied state keeps the same flow instances, so collectors stay
 * attached across updates. Each default-built instance creates new flows, and equality compares
 * them by reference, so two default states are not equal. With no replay or buffer, an emission
 * made while nobody collects is dropped.
 */
data class ModuleViewState(
    val bottomSheetContent: BottomSheetContent = BottomSheetContent.None,
    val moduleSplitContent: ModuleSplitContent = ModuleSplitContent.ActivityView,
    val selectedActivityTypeId: ActivityTypeDisplayItem? = null,
    val selectedTab: String? = null,
    val selectedTabIndex: Int = 0,
    val viewOnMapFlow: MutableSharedFlow<Long> = MutableSharedFlow(),
    val onMapEvent: MutableSharedFlow<MapEvent> = MutableSharedFlow(),
    val refreshMapViewOnFilterApplied: MutableSharedFlow<Boolean> = MutableSharedFlow(),
    val activityTypeDomainItemsMap: ImmutableMap<String, ImmutableList<DomainItemListDisplayItem>>? = null,
    val activityTypes: ImmutableList<ActivityTypeDisplayItem> = persistentListOf(),
    val activityTypesToStart: ImmutableList<ActivityTypeDisplayItem> = persistentListOf(),
    val projectName: String = "",
    val parentAppId: String? = null,
    val showPrompt: Boolean = false,
    val snackBarType: SnackbarType = SnackbarType.SUCCESS,
    val message: String = text(SharedRes.strings.empty_string),
    val closeRequested: Boolean = false,
    val showAppSwitcher: Boolean = true,
    val isDocumentsSupported:Boolean = true,
    val isQueriesSupported: Boolean = false,
    val progressMessage: String = text(SharedRes.strings.empty_string),
    val showProgressDialog: Boolean = false,
    val supportsOnDemandLoading: Boolean = false
)
