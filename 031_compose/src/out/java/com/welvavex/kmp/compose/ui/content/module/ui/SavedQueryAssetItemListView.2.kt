/*
 * Shows a "more actions" bottom sheet for a GIS query asset and turns each tapped row into a
 * ModuleViewEvents event for the caller to handle. The rows come from the shared quick-action
 * config, with geometry-dependent actions removed. Each row finds its icon and key in
 * actionButtonDetailsMap using its display name, and the key picks the branch of the when
 * dispatch. After any tap, handled or not, onClose runs, so the sheet always dismisses.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.QuickActionConfigUtil
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
private fun GisQueryAssetMoreActionsSheet(
    featureItem: FeatureItem,
    sheetState: SheetState,
    onRaiseEvents: (ModuleViewEvents) -> Unit,
    onNavigate: (String) -> Unit,
    onClose: () -> Unit
) {

    // The config's list order is kept, so rows appear in the sheet in this order.
    val fullActions = QuickActionConfigUtil.getGisQueryAssetQuickActionConfig().listActions

    // Locate and directions need a geometry, so they are hidden when the asset has none
    val moreActions = if (featureItem.mapGeometry == null) {
        // Matching uses display names, the same strings later used to look up
        // actionButtonDetailsMap.
        fullActions.filter { action ->
            action.action != QuickActionItems.DIRECTIONS.displayName &&
                    action.action != QuickActionItems.LOCATE.displayName
        }
    } else {
        fullActions
    }

    ResponsiveBottomSheetDialog(
        true,
        onDismiss = { onClose() },
        sheetState = sheetState,
        title = text(SharedRes.strings.more_actions),
        listContent = {
            val uriHandler = LocalUriHandler.current

            val onOptionsSelected = { selectedButton: String ->
                when (selectedButton) {
                    "LOCATE" -> {
                        // The feature id is sent as a string. The geometry is sent as formatted
                        // JSON, or as null when the asset has none.
                        onRaiseEvents(
                            ModuleViewEvents.OnGisAssetAdvanceLocateEvent(
                                featureItem.featureId.toString(),
                                featureItem.mapGeometry?.formatJsonGeometry()
                            )
                        )
                    }

                    "CREATE_ACTIVITY" -> {
                        // The whole FeatureItem is passed, so the handler can read any field it
                        // needs to create the activity.
                        onRaiseEvents(ModuleViewEvents.OnAssetCreateActivityEvent(featureItem))
                    }

                    "OPEN_IN_WEB_APP" -> {
                        // The event carries a callback that the handler calls with the resolved
                        // URL. A null description is sent as an empty string.
                        onRaiseEvents(
                            ModuleViewEvents.OpenGisAssetInWebAppEvent(
                                featureItem.featureId.toString(),
                                featureItem.description ?: ""
                            ) { url ->
                                if (url.isNotEmpty()) {
                                    // uriHandler is read from the composition earlier because
                                    // CompositionLocals can only be read in composable code, and
                                    // this callback is a plain lambda.
                                    uriHandler.openUri(url)
                                } else {
                                    info("Open in Web App URL is empty")
                                }
                            }
                        )
                    }

                    "VIEW_ASSET_DETAILS" -> {
                        // Navigation is left to the handler, which gets onNavigate inside the
                        // event.
                        onRaiseEvents(ModuleViewEvents.OnViewAssetDetailEvent(data = featureItem, navigate = onNavigate))
                    }

                    "DIRECTIONS" -> {
                        onRaiseEvents(
                            ModuleViewEvents.OnAssetDrivingDirectionsEvent(
                                featureItem.mapGeometry?.formatJsonGeometry())
                        )
                    }

                    else -> info("Action not handled: $selectedButton")
                }
                onClose()
            }

            LazyColumn(
                modifier = Modifier.background(ModusTheme.colors.surface),
                contentPadding = PaddingValues(bottom = 20.dp),
            ) {
                // Each action gets its own lazy item.
                moreActions.forEach { action ->
                    item {
                        // If a display name has no map entry, the row has no icon. Its key becomes
                        // the string "null", which reaches the else branch, is logged, and then
                        // closes the sheet.
                        val actionItem = actionButtonDetailsMap[action.action]
                        CommonListItemView(
                            title = action.action,
                            iconRes = actionItem?.imageResource,
                            onClick = {
                                onOptionsSelected(actionItem?.item?.name.toString())
                            }
                        )
                    }
                }
            }
        }
    )
}
