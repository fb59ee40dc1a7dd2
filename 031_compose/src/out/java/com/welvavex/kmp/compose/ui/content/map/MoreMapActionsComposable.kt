/*
 * Builds the map's "more actions" option sheet: a full-width surface holding a width-capped list
 * of four tappable rows and, on non-compact windows, a cancel button. Each row carries an integer
 * id taken from the Action enum. A row click hands that id back, and the id is mapped to its
 * Action before being passed to the caller's onSelect. Closing is reported separately through
 * onClose. When a web map title is present, it appears under the first row.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Divider
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.modus.ModusTextStyle
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource

object MoreMapActionsComposable {
    /**
     * Each row stores one of these ids and returns it on click, so the ids must stay unique:
     * lookup takes the first entry that matches.
     */
    enum class Action(val itemId: Int) {
        WEB_MAPS(0),
        OFFLINE_MAP_AREAS(1),
        BASE_MAPS(2),
        LEGEND(3);

        companion object {
            /**
             * Throws NoSuchElementException when no entry has the id. For example, valueOf(2)
             * returns BASE_MAPS, but valueOf(4) throws.
             */
            fun valueOf(itemId: Int): Action =
                entries.first { it.itemId == itemId }
        }
    }

    @Composable
    fun View(
        selectedWebMapUiState: SelectedWebMapUiState?, onClose: () -> Unit, onSelect: (Action) -> Unit
    ) {
        // Medium and Expanded widths both count as tablet. The flag only decides whether the
        // cancel button is drawn, so on Compact width this view offers no way to call onClose.
        val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

        // The outer column fills the width and paints the background, so the surface colour spans
        // the whole sheet even though the inner list is capped.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.surfaceContainerLowest)
                .kmpTestTag("optionMenuBottomSheet"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Caps the list at 665dp wide. The 8dp spacing applies between every child, including
            // the divider, and the bottom padding separates the list from the cancel button.
            Column(
                modifier = Modifier
                    .kmpTestTag("OptionMenuContentContainer")
                    .widthIn(0.dp, 665.dp)
                    .padding(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Only this row shows an arrow and a description. If selectedWebMapUiState or its
                // title is null, the description is null and the expanded label emits nothing. A
                // long title is cut to one line within 240dp, ending in an ellipsis.
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = SettingsItem(
                        itemId = Action.WEB_MAPS.itemId,
                        imageVector = SharedRes.images.ic_web_map,
                        labelText = stringResource(SharedRes.strings.web_map),
                        labelDescription = selectedWebMapUiState?.selectedWebMapTitle,
                        arrowNeeded = true
                    ),
                    onClick = { onSelect(Action.valueOf(it)) },
                    expandedModeContentLabel = {
                        selectedWebMapUiState?.selectedWebMapTitle?.let { selectedWebMapTitle ->
                            ModusText(
                                modifier = Modifier.widthIn(max = 240.dp),
                                text = selectedWebMapTitle,
                                style = ModusTextStyle.bodyXSmall(),
                                fontWeight = FontWeight.Normal,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    },
                    testTag = "mapMoreActionsWebMaps"
                )

                // Separates the web map row from the other three rows. The divider still receives
                // the 8dp spacing on both sides.
                Divider()

                // This row and the two after it leave out the description and arrow, so
                // SettingsItem's defaults apply. Their clicks go through the same id-to-Action
                // mapping.
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = SettingsItem(
                        itemId = Action.OFFLINE_MAP_AREAS.itemId,
                        imageVector = SharedRes.images.database,
                        labelText = stringResource(SharedRes.strings.offline_map_areas)
                    ),
                    onClick = { onSelect(Action.valueOf(it)) },
                    testTag = "mapMoreActionsOfflineMapAreas"
                )

                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = SettingsItem(
                        itemId = Action.BASE_MAPS.itemId,
                        imageVector = SharedRes.images.ic_map_basemaps,
                        labelText = stringResource(SharedRes.strings.base_maps)
                    ),
                    onClick = { onSelect(Action.valueOf(it)) },
                    testTag = "mapMoreActionsBaseMaps"
                )

                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = SettingsItem(
                        itemId = Action.LEGEND.itemId,
                        imageVector = SharedRes.images.ic_map_legend,
                        labelText = stringResource(SharedRes.strings.legend)
                    ),
                    onClick = { onSelect(Action.valueOf(it)) },
                    testTag = "mapMoreActionsLegend"
                )
            }

            // The button sits outside the capped column, so it spans the full sheet width. Because
            // padding follows height, the 62dp row loses 10dp above and 10dp below, leaving 42dp
            // for the button itself.
            if (isTablet) {
                ModusButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(62.dp)
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    text = text(SharedRes.strings.cancel),
                    buttonSize = ButtonSize.SMALL,
                    buttonType = ButtonType.STANDARD,
                    style = ButtonStyle.OUTLINE_SECONDARY,
                    onClick = { onClose() }
                )
            }
        }
    }
}
