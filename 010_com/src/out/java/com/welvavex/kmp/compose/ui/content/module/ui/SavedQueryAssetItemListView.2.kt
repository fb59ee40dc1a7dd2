package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.QuickActionConfigUtil
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Bottom sheet listing the GIS query asset quick actions for one feature. Every path out of it,
 * whether dismiss, close button or a chosen action, ends in onClose.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GisQueryAssetMoreActionsSheet(
    featureItem: FeatureItem,
    sheetState: androidx.compose.material3.SheetState,
    onRaiseEvents: (ModuleViewEvents) -> Unit,
    onNavigate: (route: String) -> Unit,
    onClose: () -> Unit
) {
    ModalBottomSheet(
        onDismissRequest = { onClose() },
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = SharedRes.strings.more_actions.text(),
                showDivider = true,
                onCloseClicked = onClose
            )
        },
        contentWindowInsets = { modalBottomSheetWindowInsetsHack.current },
        content = {

            val uriHandler = LocalUriHandler.current
            val actionConfig = QuickActionConfigUtil.getGisQueryAssetQuickActionConfig()

            val moreActions = actionConfig.listActions

            // Without a geometry, actions that need a location are hidden
            val filteredMoreActions = if (featureItem.mapGeometry == null) {
                // The first component of each entry is its display name, so filtering here
                // compares display names, while selection below matches enum names.
                moreActions.filter { (action) ->
                    action != QuickActionItems.DIRECTIONS.displayName && action != QuickActionItems.LOCATE.displayName
                }
            } else {
                moreActions
            }

            // Receives the QuickActionItems enum name of the selected action
            val onOptionsSelected = remember(onRaiseEvents, featureItem, onNavigate, uriHandler, onClose) {
                { actionItem: String ->
                    when (actionItem) {
                        "CREATE_ACTIVITY" -> onRaiseEvents(ModuleViewEvents.OnAssetCreateActivityEvent(featureItem))
                        "VIEW_ASSET_DETAILS" -> onRaiseEvents(ModuleViewEvents.OnViewAssetDetailEvent(featureItem, onNavigate))
                        "LOCATE" -> {
                            onRaiseEvents(
                                ModuleViewEvents.OnGisAssetAdvanceLocateEvent(
                                    featureItem.featureId.toString(),
                                    featureItem.mapGeometry?.formatJsonGeometry()
                                )
                            )
                        }
                        "DIRECTIONS" -> {
                            // DIRECTIONS and LOCATE are only offered when mapGeometry is non-null,
                            // so this safe call only yields null if the geometry changes after
                            // composition.
                            val assetJson = featureItem.mapGeometry?.formatJsonGeometry()
                            onRaiseEvents(ModuleViewEvents.OnAssetDrivingDirectionsEvent(assetJson))
                        }
                        "OPEN_IN_WEB_APP" -> {
                            val assetGisId = featureItem.featureId.toString()
                            // A missing description is sent as an empty string.
                            val description = featureItem.description.orEmpty()
                            onRaiseEvents(ModuleViewEvents.OpenGisAssetInWebAppEvent(assetGisId, description) { assetDetailsWebAppUrl ->
                                if (assetDetailsWebAppUrl.isNotEmpty()) {
                                    uriHandler.openUri(assetDetailsWebAppUrl)
                                } else {
                                    info("Open in Web App URL is empty")
                                }
                            })
                        }
                        else -> info("Action not handled: $actionItem")
                    }
                    // Runs after every branch, including unhandled actions.
                    onClose()
                }
            }

            val contentCallback: LazyListScope.() -> Unit = remember(filteredMoreActions, onOptionsSelected) {
                {
                    filteredMoreActions.forEach {
                        item {
                            // The lookup is keyed by display name. If there is no entry, the item
                            // has no icon, and a click passes the string "null". That hits the
                            // else branch, which logs it and still closes the sheet.
                            val actionInfo = actionButtonDetailsMap[it.action]
                            CommonListItemView(
                                title = it.action,
                                itemDrawables = actionInfo?.imageResource,
                                onItemClick = remember(onOptionsSelected, actionInfo) {
                                    { onOptionsSelected(actionInfo?.item?.name.toString()) }
                                }
                            )
                        }
                    }
                }
            }

            LazyColumn(
                modifier = Modifier
                    .background(ModusTheme.colors.surface),
                contentPadding = PaddingValues(bottom = 20.dp),
                content = contentCallback
            )
        }
    )
}
