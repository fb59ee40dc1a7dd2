/*
 * Shows a map actions menu in a bottom sheet: a header with a title and close control, then four
 * option rows for web maps, offline map areas, base maps and legend. Each row is built from a
 * SettingsItem whose id is an Action's itemId. A row click hands that id back, and Action.valueOf
 * turns it into the Action passed to onSelect. When the window is wider than compact, a cancel
 * button is added at the bottom, and it calls onClose just as the header's close does.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Divider
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.stringResource

object MoreMapActionsComposable {

    /**
     * itemId is the key that goes out with each row and comes back on click, so the ids must stay
     * unique for valueOf to resolve the right entry.
     */
    enum class Action(val itemId: Int) {
        WEB_MAPS(0),
        OFFLINE_MAP_AREAS(1),
        BASE_MAPS(2),
        LEGEND(3);

        companion object {
            /**
             * Takes an Int, unlike the enum's built-in valueOf(String). first throws
             * NoSuchElementException when no entry matches, so an id of 4 fails while 2 yields
             * BASE_MAPS.
             */
            fun valueOf(itemId: Int) = entries.first { it.itemId == itemId }
        }
    }
    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    fun View(
        selectedWebMapUiState : SelectedWebMapUiState?,
        onClose: () -> Unit,
        onSelect: (Action) -> Unit
    ) {
        // Any width class other than Compact counts as a tablet, so both Medium and Expanded
        // windows get the cancel button.
        val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
        Column(
            modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surfaceContainerLowest).kmpTestTag("optionMenuBottomSheet"),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .kmpTestTag("optionMenuBottomSheetTitleContainer"),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.map),
                    showClose = true,
                    onClose = onClose
                )
            }
            // Caps the option list at 665dp wide. The 16dp bottom padding separates it from the
            // cancel button when that is shown.
            Column(
                modifier = Modifier
                    .kmpTestTag("OptionMenuContentContainer")
                    .widthIn(0.dp, 665.dp).padding(bottom = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The description is the selected web map's title. It is null when no state is
                // supplied or the state has no title.
                val webMaps = SettingsItem(
                    Action.WEB_MAPS.itemId,
                    icon = SharedRes.images.ic_web_map,
                    title = stringResource(SharedRes.strings.web_map),
                    description = selectedWebMapUiState?.selectedWebMapTitle
                )
                // This call also passes an empty lambda as its third positional argument, which
                // the other three rows omit.
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = webMaps,
                    onClick = { onSelect(Action.valueOf(it)) },
                    {},
                    testTag = "mapMoreActionsWebMaps"
                )
                // A divider appears only after the web maps row, setting it apart from the other
                // three rows.
                Divider()
                val offlineMapAreas = SettingsItem(
                    Action.OFFLINE_MAP_AREAS.itemId,
                    icon = SharedRes.images.database,
                    title = stringResource(SharedRes.strings.offline_map_areas)
                )
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = offlineMapAreas,
                    onClick = { onSelect(Action.valueOf(it)) },
                    testTag = "mapMoreActionsOfflineMapAreas"
                )
                val baseMaps = SettingsItem(
                    Action.BASE_MAPS.itemId,
                    icon = SharedRes.images.ic_map_basemaps,
                    title = stringResource(SharedRes.strings.base_maps)
                )
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = baseMaps,
                    onClick = { onSelect(Action.valueOf(it)) },
                    testTag = "mapMoreActionsBaseMaps"
                )
                val legend = SettingsItem(
                    Action.LEGEND.itemId,
                    icon =  SharedRes.images.ic_map_legend,
                    title = stringResource(SharedRes.strings.legend)
                )
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = legend,
                    onClick = { onSelect(Action.valueOf(it)) },
                    testTag = "mapMoreActionsLegend"
                )
            }

            // Both this button and the header's close call onClose; only tablet-width windows get
            // this second way out.
            if (isTablet) {
                // Padding is applied after height, so the 10dp vertical padding sits inside the
                // 62dp total rather than adding to it.
                ModusButton(
                    text = text(SharedRes.strings.cancel),
                    size = ButtonSize.SMALL,
                    type = ButtonType.STANDARD,
                    style = ButtonStyle.OUTLINE_SECONDARY,
                    onClick = { onClose() },
                    modifier = Modifier.fillMaxWidth().height(62.dp).padding(horizontal = 16.dp, vertical = 10.dp)
                )
            }
        }
    }
}
