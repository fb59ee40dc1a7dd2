/*
 * Builds the map configuration bottom sheet, in which each tappable row reports a
 * BottomSheetContent through the caller's onClick, and a header that holds the title and a close
 * button. The sheet always shows the layer row, and shows the basemap row only for an online
 * default data source. MapLayerConfigurationItem draws one row's icon and title from a
 * ConfigurationItem, and MapLayerSheetHeader sends the close tap to onHideBottomSheet.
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
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun MapLayerConfigurationBottomSheet(
    onClick: (BottomSheetContent) -> Unit,
    mapDataSource: MapDataSource?
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surfaceContainerLowest)
            .kmpTestTag("maplayerMenuBottomSheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The inner column is capped at 665dp wide and centers its rows, while the outer column
        // fills the width with the surface background.
        Column (
            modifier = Modifier
                .kmpTestTag("mapConfigurationMenuContainer")
                .widthIn(0.dp, 665.dp)
                .padding(bottom = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // These lambdas ignore the item they receive and map each row to a fixed content, here
            // layer selection built with false.
            MapLayerConfigurationItem(ConfigurationItem.LAYER) { onClick(BottomSheetContent.MapLayerSelectionBottomSheetContent(false)) }
            // A null source or any other value hides the basemap row, so only the layer row
            // remains.
            if (mapDataSource == MapDataSource.DEFAULT_ONLINE){
                MapLayerConfigurationItem(ConfigurationItem.BASEMAP) { onClick(BottomSheetContent.BasemapListContent) }
            }
            // The spacer below the rows is the top safe-content inset plus 5dp, so a 24dp inset
            // gives a 29dp spacer.
            val paddingTop = WindowInsets.safeContent.asPaddingValues().calculateTopPadding() + 5.dp
            Spacer(Modifier.fillMaxWidth().height(paddingTop))
        }
    }
}

@Composable
fun MapLayerConfigurationItem(item: ConfigurationItem, onClick: (ConfigurationItem) -> Unit) {
    // The whole row is the click target and is at least 56dp tall, so it can grow when the title
    // wraps.
    Row(
        modifier = Modifier
            .clickable { onClick(item) }
            .heightIn(min = 56.dp)
            .padding(start = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title is reused as the content description, so screen readers announce the same text
        // the row shows.
        Icon(
            painter = painterResource(item.icon),
            contentDescription = item.title,
            modifier = Modifier.sizeIn(minWidth = RowDimensions.settingsListItemIconHeight),
            tint = ModusTheme.colors.primary
        )

        Spacer(modifier = Modifier.width(10.dp))

        // The weight gives the title all the width left after the icon and the 10dp spacer.
        ModusText(
            text = item.title,
            textStyle = ModusTheme.typography.h5,
            modifier = Modifier.weight(1f),
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start,
        )
    }
}

@Composable
fun MapLayerSheetHeader(
    onHideBottomSheet: () -> Unit
) {
    // A Box lets the title center itself while the close button is pinned to the end, both within
    // the fixed 60dp height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .kmpTestTag("MapLayerSheetHeader"),
        contentAlignment = Alignment.TopStart
    ) {
        ModusText(
            text = text(SharedRes.strings.map_configuration),
            textStyle = ModusTheme.typography.h5,
            modifier = Modifier.align(Alignment.Center),
            color = ModusTheme.colors.onSurface
        )

        // An empty text with the icon-only style draws just the close graphic.
        ModusButton(
            text = "",
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .kmpTestTag("MapLayerConfiguration BottomSheet Close Button"),
            graphicKey = SharedRes.images.close,
            buttonStyle = ButtonStyle.ICON_ONLY,
            buttonSize = ButtonSize.X_SMALL,
        ) {
            onHideBottomSheet()
        }
    }
}
