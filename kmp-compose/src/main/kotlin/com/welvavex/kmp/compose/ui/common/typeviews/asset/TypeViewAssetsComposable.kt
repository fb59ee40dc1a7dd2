/*
 * Renders an attribute's assets as a card. The card has a header with a label, a sub-label and one
 * action control, then one row per asset showing its type, its name and its own action control.
 * TypeViewAssetsComposable turns the attribute state into one display item and passes it to Header
 * and AssetSummaryView, whose flags choose which control appears. Each user action leaves through
 * onUiEvent, by way of a helper launched in a new coroutine scope on Dispatchers.Default, so this
 * code never changes the display item itself. PopupMenu remembers its own open flag and
 * confirmation-dialog flag at each call site, so each overflow menu opens on its own.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.GenericDropDownMenu
import com.welvavex.kmp.compose.ui.common.ImageButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Entry point for one asset attribute. onValueChanged is accepted but never read in the body
 * below.
 */
@Composable
fun TypeViewAssetsComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // Rebuilt on every recomposition, so the header and rows always match the current
    // attributeUiState.
    val displayItem = attributeUiState.createTypeViewAssetsDisplayItem()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .background(ModusTheme.colors.background),
    ) {
        // Header, divider, then the asset rows: this order is the vertical stacking order inside
        // the Column.
        Header(displayItem, onUiEvent)
        Divider()
        AssetSummaryView(displayItem, onUiEvent)
    }
}

@Composable
private fun Header(
    displayItem: TypeViewAssetsDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(5.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Label and sub-label stack on the left, and SpaceBetween pushes the chosen action control
        // to the right edge.
        Column {
            AssetTextView(displayItem.label)
            AssetTextView(displayItem.subLabel)
        }

        when {
            // `when` takes only the first true flag, so the add button beats the map button, which
            // beats the overflow menu, and the header shows at most one control; with no flag set
            // it shows none.
            displayItem.showAddButton -> {
                TextButton(
                    onClick = {
                        CoroutineScope(Dispatchers.Default).launch {
                            // Each click creates a fresh scope on the Default dispatcher, so the
                            // event is dispatched off the UI thread and the click handler returns
                            // at once.
                            addAssetFromHeader(onUiEvent)
                        }
                    },
                    modifier = Modifier.padding(6.dp),
                    content = ComposableSingletonsTypeViewAssetsComposableKt.`lambda-1`
                )

            }

            displayItem.showViewOnMapButton -> {
                ImageButton(
                    buttonImage = Icons.Outlined.LocationOn,
                    tint = ModusTheme.colors.onSurface,
                    onClick = {
                        CoroutineScope(Dispatchers.Default).launch {
                            viewAllAssetsOnMapFromHeader(onUiEvent)
                        }
                    }
                )
            }

            // Header menu, so no single asset is attached; the menu offers add and view-all-on-map
            // instead of per-asset actions.
            displayItem.showOverflowButton -> {
                PopupMenu(isHeaderView = true, assetSummary = null, onUiEvent =onUiEvent)
            }
        }
    }
}

@Composable
private fun AssetSummaryView(
    displayItem: TypeViewAssetsDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // One row plus a trailing divider per asset; an empty asset list renders nothing below the
    // header divider.
    displayItem.assetList.forEach { assetSummaryItem ->
        val assetUrl = assetSummaryItem.assetUrl
        // Tapping anywhere on the row opens that asset's details. The URL is captured per row, so
        // each row reports its own asset.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(5.dp)
                .clickable(onClick = {
                    CoroutineScope(Dispatchers.Default).launch {
                        viewAssetDetails(onUiEvent, assetUrl)
                    }
                }),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column (
                modifier = Modifier
                    .padding(start = 10.dp)
            ) {
                // Type is shown above the name, in h6 instead of the default body1.
                AssetTextView(assetSummaryItem.assetDisplayType, style = ModusTheme.typography.h6)
                AssetTextView(assetSummaryItem.assetDisplayName)
            }
            when {
                // Same precedence as the header, except showAddButton is not checked here, so a
                // row shows either the locate button or the overflow menu, or neither.
                displayItem.showViewOnMapButton -> {
                    ImageButton(
                        buttonImage = Icons.Outlined.LocationOn,
                        modifier = Modifier.semantics {
                            contentDescription = "Locate Asset Icon"
                        },
                        tint = ModusTheme.colors.onSurface,
                        onClick = {
                            CoroutineScope(Dispatchers.Default).launch {
                                viewAssetOnMap(onUiEvent, assetUrl)
                            }
                        }
                    )
                }

                displayItem.showOverflowButton -> {
                    PopupMenu(isHeaderView = false, assetSummary = assetSummaryItem, onUiEvent =onUiEvent)
                }
            }
        }
        Divider()
    }
}

/**
 * Overflow button with a dropdown. For the header (isHeaderView true) it offers add and
 * view-all-on-map. For a row it offers view-on-map and delete, and a delete opens a confirmation
 * dialog first.
 */
@Composable
private fun PopupMenu(
    isHeaderView: Boolean,
    assetSummary: AssetSummaryDisplayItem?,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // Both flags are remembered per call site, so opening one row's menu or dialog leaves the
    // others closed.
    val popupState = remember { mutableStateOf(false) }
    val confirmationDialogState = remember { mutableStateOf(false) }
    // fillMaxWidth plus wrapContentSize(TopEnd) pins the button and its dropdown to the top-end
    // corner of the available space.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentSize(Alignment.TopEnd),
        contentAlignment = Alignment.TopStart
    ) {
        // The icon toggles the menu, so a second tap closes it again.
        ImageButton(
            buttonImage = Icons.Filled.MoreVert,
            modifier = Modifier.semantics {
                contentDescription = "Asset OverFlow Icon"
            },
            tint = ModusTheme.colors.onSurface,
            onClick = { popupState.value = !popupState.value }
        )
        val strAdd = text(SharedRes.strings.add)
        val viewAllOnMap = text(SharedRes.strings.view_all_on_map)
        val viewOnMap = text(SharedRes.strings.view_on_map)
        val delete = text(SharedRes.strings.delete)
        // Menu choices are matched below by comparing the clicked label with these localized
        // strings, so the lists and the comparisons must use the same values.
        val menuItems = if (isHeaderView) listOf(strAdd, viewAllOnMap) else listOf(viewOnMap, delete)
        GenericDropDownMenu(
            value = "",
            menuItems = menuItems,
            onMenuItemClick = {
                popupState.value = false
                if (it == strAdd) {
                    // The menu is already closed by the line above before the event is launched.
                    CoroutineScope(Dispatchers.Default).launch {
                        addAssetFromPopupMenu(onUiEvent)
                    }
                } else if (it == viewAllOnMap) {
                    CoroutineScope(Dispatchers.Default).launch {
                        viewAllAssetsOnMapFromPopupMenu(onUiEvent)
                    }
                } else if (it == viewOnMap) {
                    CoroutineScope(Dispatchers.Default).launch {
                        viewAssetOnMapFromSummary(onUiEvent, assetSummary)
                    }
                } else { // delete item
                    confirmationDialogState.value = true
                }
            },
            visibleState = popupState,
            modifier = Modifier.wrapContentSize(Alignment.TopEnd)
        )
        // The dialog is drawn only while the flag is set. Confirm and dismiss both clear it, which
        // removes the dialog on the next recomposition.
        if (confirmationDialogState.value) {
            // Null for the header menu, where assetSummary is null; the message below then falls
            // back to an empty name.
            val assetUrl = assetSummary?.assetUrl
            val props = GenericDialogProperties(
                title = text(SharedRes.strings.delete_asset),
                message = text(SharedRes.strings.prompt_discard_asset, assetSummary?.assetDisplayName ?: "")
            )
            GenericDialog(
                value = assetUrl,
                dialogProperties = props,
                onConfirmButton = {
                    CoroutineScope(Dispatchers.Default).launch {
                        // The dialog flag is cleared right after launching, without waiting for
                        // the delete event to finish.
                        deleteAsset(onUiEvent, assetSummary)
                    }
                    confirmationDialogState.value = false
                },
                onDismissButton = { confirmationDialogState.value = false }
            )
        }
    }
}

/**
 * Shared text style for labels and names. A caller that passes its own modifier replaces the
 * default 5 dp padding rather than adding to it.
 */
@Composable
internal fun AssetTextView(message: String, modifier: Modifier = Modifier.padding(5.dp),
                          style: TextStyle = ModusTheme.typography.body1, color: Color = ModusTheme.colors.onSurface) {
    Text(
        text = message,
        modifier = modifier,
        color = color,
        style = style
    )
}
