/*
 * Holds one immutable snapshot of the module screen: which sheet, split view, activity type and
 * tab are shown, the loaded activity types and their domain items, prompt, snackbar and
 * progress-dialog flags, and feature toggles. Its defaults describe the first screen, with no
 * bottom sheet, the activity view, the all-activity-type item selected and tab index zero.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The three MutableSharedFlow fields use the default of no replay and no buffer, so a value
 * emitted while nothing collects is dropped. Because copy() passes these references along, every
 * copied state shares the same flow instances, and equals compares them by identity. Both message
 * defaults are resolved from a shared string resource each time an instance is built.
 */
data class ModuleViewState constructor(
    val bottomSheetContent: BottomSheetContent = BottomSheetContent.None,
    val moduleSplitContent: ModuleSplitContent = ModuleSplitContent.ActivityView,
    val selectedActivityTypeId: ActivityTypeDisplayItem? = ModuleViewModel.ALL_ACTIVITY_TYPE_DISPLAY_ITEM,
    val selectedTab: String? = null,
    val selectedTabIndex: Int = 0,
    val viewOnMapFlow: MutableSharedFlow<Pair<MapMode, Any>> = MutableSharedFlow(),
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
    val isDocumentsSupported: Boolean = true,
    val isQueriesSupported: Boolean = false,
    val isGisQueriesSupported: Boolean = false,
    val progressMessage: String = text(SharedRes.strings.empty_string),
    val showProgressDialog: Boolean = false,
    val supportsOnDemandLoading: Boolean = false,
    val enableConfigSync: Boolean = false,
    val enableFieldValidationSync: Boolean = false,
    val enableSmartFormsConfigSync: Boolean = false
)
