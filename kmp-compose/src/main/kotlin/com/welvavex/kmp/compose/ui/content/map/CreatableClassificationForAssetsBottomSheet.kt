/*
 * Shows a Material 3 bottom sheet scaffold whose sheet lists classifications that can be created,
 * limited to those for GIS assets. Picking a classification closes the sheet. It then sends an
 * event to identifyFeaturesHelper to apply that classification to the feature item carried by
 * sheetContent. The drag handle area stacks a custom handle above a title row with a close button.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.launch

/**
 * The caller owns bottomSheetScaffoldState. peekHeight sets how much of the sheet stays visible
 * when it is collapsed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CreateClassificationListForAssetsBottomSheet(
    createClassificationDelegate: CreatableClassificationSheetDelegate,
    createDomainItemHelper: CreateDomainItemHelperInterface,
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    closeSheet: () -> Unit,
    sheetContent: BottomSheetContent.CreatableClassificationSheetContentForAssets
) {
    // This scope is cancelled when the composable leaves the composition, so the launched event
    // dispatch is tied to that lifetime.
    val scope = rememberCoroutineScope()
    // The scaffold's body lambda is empty, so only the sheet and its handle draw content. The
    // selection callback is remembered against its four captured values, so it is rebuilt only
    // when one of them changes.
    BottomSheetScaffold(
        scaffoldState = bottomSheetScaffoldState,
        modifier = Modifier.fillMaxWidth(),
        sheetContent = {
            createClassificationDelegate.CreatableClassificationSheetContent(
                createDomainItemHelper = createDomainItemHelper,
                onOptionSelected = remember(closeSheet, scope, identifyFeaturesHelper, sheetContent) {
                    { classification ->
                        closeSheet.invoke()
                        // closeSheet runs synchronously before the coroutine starts, so closing
                        // the sheet is requested before the event is dispatched.
                        scope.launch {
                            // The event pairs the chosen classification's id with a one-element
                            // list, so the action targets only this sheet's feature item.
                            identifyFeaturesHelper.onIdentifyFeaturesEvent.invoke(
                                IdentifyFeatureUIEvents.performActionOnSelectedFeatures(
                                    classification.classificationId!!,
                                    listOf(sheetContent.featureItem)
                                )
                            )
                        }
                    }
                },
                filterClassificationsForGISAsset = true
            )
        },
        sheetDragHandle = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ModusTheme.colors.surface),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The column gives the handle and title row a full-width surface background and
                // centres them horizontally.
                CustomDragHandle()
                // The close button shares closeSheet with the selection path, so both routes
                // dismiss the sheet the same way.
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.create_activity),
                    showClose = true,
                    onClose = closeSheet
                )
            }
        },
        sheetPeekHeight = peekHeight
    ) {

    }
}
