/*
 * Small helpers for the map screen's bottom sheets: a no-op feature-type handler, two composable
 * wrappers that forward their arguments unchanged to FeatureTypeBottomSheet and
 * DetailHeaderBottomSheet, and read/write pairs for caller-owned MutableState<Boolean> flags. The
 * flags are not held here; each helper takes the state object the caller remembered, so every
 * reader and writer works on the same instance. Activity-type selection either launches handling
 * on a coroutine scope or closes the sheet before passing the item on.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * No-op handler for feature type selection.
 */
private fun featureTypeBottomSheetDefaultTypeSelected(featureType: FeatureTypeData) {
}

/**
 * Re-invokes [FeatureTypeBottomSheet] with the given arguments.
 */
@Composable
private fun featureTypeBottomSheetRecompose(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    featureTypes: List<FeatureTypeData>,
    onTypeSelected: (FeatureTypeData) -> Unit,
    onHideBottomSheet: () -> Unit
) {
    // Every parameter is passed by name with no change, so the sheet sees exactly the view model,
    // scaffold state, list and callbacks this wrapper received.
    FeatureTypeBottomSheet(
        mapViewModel = mapViewModel,
        scaffoldState = scaffoldState,
        featureTypes = featureTypes,
        onTypeSelected = onTypeSelected,
        onHideBottomSheet = onHideBottomSheet
    )
}

/**
 * Returns the current value; a read made during composition subscribes that composable to later
 * writes of this state.
 */
private fun detailHeaderBottomSheetShowAttachments(showAttachmentsSheet: MutableState<Boolean>): Boolean =
    showAttachmentsSheet.value

internal fun detailHeaderBottomSheetSetShowAttachments(
    showAttachmentsSheet: MutableState<Boolean>,
    value: Boolean
) {
    // Writing the state object, rather than a copied Boolean, is what lets composables that read
    // it recompose with the new value.
    showAttachmentsSheet.value = value
}

private fun detailHeaderBottomSheetShowCreatableClassifications(
    showCreatableClassificationsSheet: MutableState<Boolean>
): Boolean = showCreatableClassificationsSheet.value

internal fun detailHeaderBottomSheetSetShowCreatableClassifications(
    showCreatableClassificationsSheet: MutableState<Boolean>,
    value: Boolean
) {
    // Same pattern as the attachments setter, on the flag for the creatable classifications sheet.
    showCreatableClassificationsSheet.value = value
}

private fun detailHeaderBottomSheetShowCreateRelatedActivityClassifications(
    showCreateRelatedActivityClassificationsSheet: MutableState<Boolean>
): Boolean = showCreateRelatedActivityClassificationsSheet.value

private fun detailHeaderBottomSheetSetShowCreateRelatedActivityClassifications(
    showCreateRelatedActivityClassificationsSheet: MutableState<Boolean>,
    value: Boolean
) {
    // Writes the flag for the related-activity classifications sheet; readers of this same
    // instance see the change.
    showCreateRelatedActivityClassificationsSheet.value = value
}

private fun detailHeaderBottomSheetIsOpenInWebEnabled(isOpenInWebEnabled: MutableState<Boolean>): Boolean =
    isOpenInWebEnabled.value

private fun detailHeaderBottomSheetSetIsOpenInWebEnabled(
    isOpenInWebEnabled: MutableState<Boolean>,
    value: Boolean
) {
    // Updates the open-in-web flag in place on the caller's state.
    isOpenInWebEnabled.value = value
}

/**
 * Launches the handling of the selected activity type on [scope].
 */
private fun detailHeaderBottomSheetActivityTypeSelected(
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    item: ActivityTypeDisplayItem
) {
    // launch returns at once; handleActivityTypeSelection runs later in a coroutine of scope and
    // stops if that scope is cancelled.
    scope.launch { handleActivityTypeSelection(item, mapViewModel) }
}

/**
 * Re-invokes [DetailHeaderBottomSheet] with the given arguments.
 */
@Composable
private fun detailHeaderBottomSheetRecompose(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    peekHeight: MutableState<Dp>,
    onNavigate: (String) -> Unit,
    onNavigateForResult: (String, String) -> Unit,
    onBackWithResult: (String) -> Unit,
    onBack: () -> Unit,
    onActionSelected: (String) -> Unit
) {
    // Pure pass-through; the shared peekHeight state and bottomSheetScope reach the sheet as the
    // same objects.
    DetailHeaderBottomSheet(
        mapViewModel = mapViewModel,
        scaffoldState = scaffoldState,
        bottomSheetScope = bottomSheetScope,
        peekHeight = peekHeight,
        onNavigate = onNavigate,
        onNavigateForResult = onNavigateForResult,
        onBackWithResult = onBackWithResult,
        onBack = onBack,
        onActionSelected = onActionSelected
    )
}

/** Closes the sheet, then passes the selected activity type on. */
private fun createDomainItemClassificationsSheetActivityTypeSelected(
    onClose: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    item: ActivityTypeDisplayItem
) {
    // onClose runs to completion before the handler is called, so the handler always runs after
    // the sheet's close callback has returned.
    onClose()
    onActivityTypeSelected(item)
}
