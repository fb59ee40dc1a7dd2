/*
 * Shows a bottom sheet where the user picks an activity type to create for assets, closing the
 * sheet before the choice is handled. A scaffold with empty, transparent main content hosts a
 * header and the sheet body. The header stacks a drag handle over a titled row with a close
 * action. The classification delegate draws the list with assets mode on, and each selection goes
 * through a remembered callback that calls closeSheet and then launches
 * handleActivityTypeSelected.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.screenWidthDp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

/**
 * The caller owns the scaffold state and peek height, so it decides when the sheet appears;
 * closeSheet serves both the header's close action and the post-selection close.
 */
@Composable
fun CreateClassificationListForAssetsBottomSheet(
    createClassificationDelegate: CreatableClassificationSheetDelegate,
    createDomainItemHelper: CreateDomainItemHelperInterface,
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    closeSheet: () -> Unit,
    sheetContent: BottomSheetContent.CreatableClassificationSheetContentForAssets
) {
    // Scope bound to this composition, so coroutines launched from a selection are cancelled if
    // the sheet leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // With sheetSwipeEnabled false the user cannot drag the sheet away, so closing goes through
    // closeSheet; the sheet width is capped at the screen width.
    BottomSheetScaffold(
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = bottomSheetScaffoldState,
        sheetPeekHeight = peekHeight,
        sheetMaxWidth = screenWidthDp().dp,
        sheetDragHandle = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ModusTheme.colors.surface),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CustomDragHandle()
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.create_activity),
                    scrollable = true,
                    onDismiss = closeSheet
                )
            }
        },
        sheetSwipeEnabled = false,
        sheetContent = {
            val onActivityTypeClicked: (ActivityTypeDisplayItem) -> Unit = remember(closeSheet, coroutineScope, identifyFeaturesHelper, sheetContent) {
                {
                    // The remember keys keep this lambda stable across recompositions until one of
                    // the four values changes; the close request is issued first and the selection
                    // is then handled in its own coroutine rather than inside the click.
                    closeSheet.invoke()
                    coroutineScope.launch {
                        // The clicked item is passed together with the sheet content this sheet
                        // was opened with.
                        handleActivityTypeSelected(identifyFeaturesHelper, it, sheetContent)
                    }
                }
            }
            createClassificationDelegate.CreatableClassificationSheetContent(
                createDomainItemHelper = createDomainItemHelper,
                onActivityTypeClicked = onActivityTypeClicked,
                isForAssets = true
            )
        },
        containerColor = Color.Transparent,
        content = { }
    )
}
