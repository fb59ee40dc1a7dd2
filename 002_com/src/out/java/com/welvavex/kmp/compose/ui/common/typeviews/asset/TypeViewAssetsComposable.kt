/*
 * Renders an asset list inside an attribute editor: a header with two labels and one action
 * control, then one row per asset with its own action. TypeViewAssetsComposable turns the
 * attribute state into a display item with createTypeViewAssetsDisplayItem. It hands that item to
 * Header and AssetSummaryView, whose flags decide which buttons appear. Every click is passed to a
 * handler such as onAddAssetClick or onDeleteAssetClick, launched with onUiEvent in a new
 * CoroutineScope on Dispatchers.Default. PopupMenu holds its own remembered state for whether its
 * drop-down and its delete confirmation dialog are showing.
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

@Composable
fun TypeViewAssetsComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    // The display item is rebuilt from attributeUiState on every recomposition, so the header,
    // rows and button flags always follow the current state.
    val displayItem = createTypeViewAssetsDisplayItem(attributeUiState)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 0.dp,
                vertical = 4.dp
            )
            .background(ModusTheme.colors.background)
    ) {
        Header(displayItem = displayItem, onUiEvent = onUiEvent)

        Divider()
        AssetSummaryView(displayItem = displayItem, onUiEvent = onUiEvent)
    }
}

@Composable
private fun Header(displayItem: TypeViewAssetsDisplayItem, onUiEvent: (AttributeEditorUiEvent) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(5.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column {
            AssetTextView(displayItem.label)
            AssetTextView(displayItem.subLabel)
        }
        when {
            // The when shows only the first true flag, checked in order: add, then view on map,
            // then overflow. With both showAddButton and showViewOnMapButton set, only the add
            // button appears.
            displayItem.showAddButton -> {
                // The click returns at once, because the handler runs in a fresh coroutine on
                // Dispatchers.Default rather than on the click's own thread.
                TextButton(
                    onClick = { CoroutineScope(Dispatchers.Default).launch { onAddAssetClick(onUiEvent) } },
                    modifier = Modifier.padding(6.dp)
                ) {
                    Text(
                        text = text(SharedRes.strings.add),
                        color = ModusTheme.colors.primary,
                        style = ModusTheme.typography.button
                    )
                }
            }

            displayItem.showViewOnMapButton -> {
                ImageButton(
                    imageIcon = Icons.Outlined.LocationOn,
                    tintColor = ModusTheme.colors.onSurface,
                    onClick = { CoroutineScope(Dispatchers.Default).launch { onViewAllOnMapClick(onUiEvent) } }
                )
            }

            displayItem.showOverflowButton -> {
                // The header menu passes a null asset because its items, add and view all on map,
                // act on the whole list rather than on a single asset.
                PopupMenu(isHeaderView = true, onUiEvent = onUiEvent, assetSummary = null)
            }
        }
    }
}

@Composable
private fun AssetSummaryView(
    displayItem: TypeViewAssetsDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    // Each asset gets a row followed by a divider. An empty list draws nothing below the header's
    // divider.
    displayItem.assetList.forEach { item: AssetSummaryDisplayItem ->
        val assetUrl = item.assetUrl

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(5.dp)
                .clickable {
                    // A tap anywhere on the row opens that asset through onAssetClick. The map
                    // button and menu inside the row handle their own clicks.
                    CoroutineScope(Dispatchers.Default).launch { onAssetClick(onUiEvent, assetUrl) }
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.padding(start = 10.dp)) {
                AssetTextView(
                    message = item.assetDisplayType,
                    style = ModusTheme.typography.h6
                )
                AssetTextView(
                    message = item.assetDisplayName
                )
            }
            when {
                // The flag order matches the header: when both flags are set, the map button wins
                // over the overflow menu.
                displayItem.showViewOnMapButton -> {
                    ImageButton(
                        imageIcon = Icons.Outlined.LocationOn,
                        modifier = Modifier.semantics { contentDescription = "Locate Asset Icon" },
                        tintColor = ModusTheme.colors.onSurface,
                        onClick = {
                            CoroutineScope(Dispatchers.Default).launch { onViewAssetOnMapClick(onUiEvent, assetUrl) }
                        }
                    )
                }

                displayItem.showOverflowButton -> {
                    // The row menu receives its item, so its view on map and delete actions target
                    // this asset.
                    PopupMenu(isHeaderView = false, onUiEvent = onUiEvent, assetSummary = item)
                }
            }
        }
        Divider()
    }
}

@Composable
private fun PopupMenu(
    isHeaderView: Boolean,
    assetSummary: AssetSummaryDisplayItem?,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    // Remembered state belongs to each PopupMenu call site. Each row's menu therefore opens and
    // closes independently of the others.
    val showPopup = remember {
        mutableStateOf(false)
    }

    val showConfirmationDialog = remember {
        mutableStateOf(false)
    }

    Box(modifier = Modifier.fillMaxWidth().wrapContentSize(Alignment.TopEnd)) {
        // Tapping the icon toggles showPopup. GenericDropDownMenu is given the same state object,
        // so the icon and the menu share one open flag.
        ImageButton(
            modifier = Modifier.semantics { contentDescription = "Asset OverFlow Icon" },
            imageIcon = Icons.Filled.MoreVert,
            onClick = { showPopup.value = !showPopup.value },
            tintColor = ModusTheme.colors.onSurface,
        )

        // These resolved strings serve both as menu labels and as the keys that the selection
        // handler matches against. Label text and dispatch stay tied together.
        val addText = text(SharedRes.strings.add)
        val viewAllOnMapText = text(SharedRes.strings.view_all_on_map)
        val viewOnMapText = text(SharedRes.strings.view_on_map)
        val deleteText = text(SharedRes.strings.delete)
        // The header menu lists [add, view all on map]. An asset row lists [view on map, delete].
        val dropDownMenuItems = if (isHeaderView) listOf(addText, viewAllOnMapText) else listOf(
            viewOnMapText,
            deleteText
        )
        GenericDropDownMenu(
            modifier = Modifier.wrapContentSize(Alignment.TopEnd),
            selectedItem = "",
            items = dropDownMenuItems,
            showPopup = showPopup,
            onMenuItemSelected = { selectedItem ->
                showPopup.value = false
                when (selectedItem) {
                    // The popup is closed before dispatching, so it is hidden whichever action is
                    // chosen.
                    addText -> {
                        CoroutineScope(Dispatchers.Default).launch { onAddAssetClick(onUiEvent) }
                    }

                    viewAllOnMapText -> {
                        CoroutineScope(Dispatchers.Default).launch { onViewAllOnMapClick(onUiEvent) }
                    }

                    viewOnMapText -> {
                        CoroutineScope(Dispatchers.Default).launch { onViewOnMapClick(onUiEvent, assetSummary) }
                    }

                    else -> {
                        // Any label other than the first three, in practice delete, only opens the
                        // confirmation dialog. No deletion happens until the positive button is
                        // pressed.
                        showConfirmationDialog.value = true
                    }
                }
            }
        )

        // The dialog is composed only while the flag is true. Both confirming and dismissing clear
        // the flag, which removes the dialog.
        if (showConfirmationDialog.value) {
            // The asset URL tags the dialog. It is null when the menu has no asset.
            val assetUrl = assetSummary?.assetUrl
                // The message inserts the asset's display name, or an empty string without an
                // asset. Confirming launches the delete handler and then hides the dialog in the
                // same click.
                GenericDialog(
                    dialogTag = assetUrl,
                    properties = GenericDialogProperties(
                        title = text(SharedRes.strings.delete_asset),
                        message = text(SharedRes.strings.prompt_discard_asset, assetSummary?.assetDisplayName ?: "")
                    ),
                    onPositiveButtonClicked = { _ ->
                        CoroutineScope(Dispatchers.Default).launch { onDeleteAssetClick(onUiEvent, assetSummary) }
                        showConfirmationDialog.value = false
                    },
                    onDismissRequest = { showConfirmationDialog.value = false },
                )
        }
    }
}

/**
 * Defaults are 5dp padding, body1 style and onSurface color. The asset rows override the style
 * with h6 for the type line.
 */
@Composable
private fun AssetTextView(
    message: String,
    modifier: Modifier = Modifier.padding(5.dp),
    style: TextStyle = ModusTheme.typography.body1,
    color: Color = ModusTheme.colors.onSurface
) {
    Text(
        text = message,
        modifier = modifier,
        color = color,
        style = style
    )
}
