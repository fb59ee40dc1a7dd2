/*
 * Builds the map configuration bottom sheet: a header with the shared title and a close control, a
 * divider, then a column of tappable configuration entries. Each entry is drawn by
 * MapLayerConfigurationItem, and the sheet turns a tap into a BottomSheetContent value passed to
 * onClick, so the caller decides which content to show next. The layer entry always appears, while
 * the basemap entry depends on the data source. Closing is routed to onHideBottomSheet, and a
 * separate header composable offers the same title with an icon-only close button.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Divider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

/***
 * This file contains the UI and composables for the Map Layer Configuration bottom sheet.
 */

@Composable
fun MapLayerConfigurationBottomSheet(
    onHideBottomSheet: () -> Unit,
    onClick: (BottomSheetContent) -> Unit,
    mapDataSource: MapDataSource?
) {
    // The outer column spans the full width and paints the lowest surface color; the test tag lets
    // UI tests locate the sheet.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surfaceContainerLowest)
            .kmpTestTag("maplayerMenuBottomSheet")
    ) {
        // Header row has a fixed 60dp height with its content centered vertically.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .kmpTestTag("mapLayerMenuMenuBottomSheetTitleContainer"),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Shows the shared title and routes the close action to onHideBottomSheet, so hiding
            // the sheet is left to the caller.
            DragHandleWithTitleAndClose(
                {},
                text(SharedRes.strings.map_configuration),
                null,
                true,
                onClose = onHideBottomSheet
            )
        }
        // Separates the header from the list of entries.
        Divider()

        // This column is not stretched to full width: its width follows its content but is capped
        // at 665dp, and 16dp of bottom padding sits below the trailing spacer.
        Column(
            modifier = Modifier
                .kmpTestTag("mapConfigurationMenuContainer")
                .widthIn(min = 0.dp, max = 665.dp)
                .padding(bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The item passes itself to this lambda, but the lambda ignores it because each entry
            // is wired straight to its own destination.
            MapLayerConfigurationItem(item = ConfigurationItem.LAYER) {
                // Asks the caller to show the layer selection content, built with false as its
                // only argument.
                onClick(BottomSheetContent.MapLayerSelectionBottomSheetContent(false))
            }
            // The basemap entry is only offered for the default online data source
            if (mapDataSource == MapDataSource.DEFAULT_ONLINE) {
                // Tapping the basemap entry asks the caller to switch to the basemap list content.
                MapLayerConfigurationItem(item = ConfigurationItem.BASEMAP) {
                    onClick(BottomSheetContent.BasemapListContent)
                }
            }
            // Spacer height is the top safe-content inset plus 5dp; for example, a 24dp inset
            // gives 29dp of blank space under the last entry, and no inset gives 5dp.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(
                        WindowInsets.safeContent
                            .asPaddingValues()
                            .calculateTopPadding() + 5.dp
                    )
            )
        }
    }
}

/**
 * Renders one tappable row made of an icon, a 10dp gap and the title, and calls onClick with the
 * same item it was drawn for.
 */
@Composable
fun MapLayerConfigurationItem(item: ConfigurationItem, onClick: (ConfigurationItem) -> Unit) {
    // clickable comes before heightIn and padding, so the touch area covers the whole row, at
    // least 56dp tall, including the 8dp start padding.
    Row(
        modifier = Modifier
            .clickable(
                onClick = {
                    onClick(item)
                }
            )
            .heightIn(min = 56.dp)
            .padding(start = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The item's title doubles as the icon's content description; the icon is at least
        // settingsListItemIconHeight wide and tinted with the primary color.
        Icon(
            modifier = Modifier
                .sizeIn(minWidth = RowDimensions.settingsListItemIconHeight),
            painter = painterResource(item.icon),
            contentDescription = item.title,
            tint = ModusTheme.colors.primary
        )
        Spacer(modifier = Modifier.width(10.dp))
        // weight(1f) gives the text all the row width left after the icon and the gap.
        ModusText(
            item.title,
            ModusTheme.typography.h5,
            modifier = Modifier.weight(1f),
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start
        )
    }
}

/**
 * Stacks the centered title and an end-aligned close button in a 60dp Box, so both share the same
 * area without a row layout.
 */
@Composable
fun MapLayerSheetHeader(onHideBottomSheet: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .kmpTestTag("MapLayerSheetHeader")
    ) {
        ModusText(
            text(SharedRes.strings.map_configuration),
            ModusTheme.typography.h5,
            color = ModusTheme.colors.onSurface,
            modifier = Modifier.align(
                Alignment.Center
            )
        )
        // Extra-small icon-only button with empty text that shows the shared close image and calls
        // onHideBottomSheet when tapped.
        ModusButton(
            modifier = Modifier.align(Alignment.CenterEnd)
                .kmpTestTag("MapLayerConfiguration BottomSheet Close Button"),
            text = "",
            size = ButtonSize.X_SMALL,
            style = ButtonStyle.ICON_ONLY,
            leadingIcon = SharedRes.images.close,
            onClick = onHideBottomSheet
        )
    }
}
