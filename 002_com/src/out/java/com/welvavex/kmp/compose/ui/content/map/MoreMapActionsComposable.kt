/*
 * Builds the map's more-actions menu as a stateless composable. It shows a header with a title and
 * a close control, then a column of option rows capped in width, and a cancel button only on
 * non-compact window widths. Each row is built from a SettingsItem whose itemId comes from an
 * Action entry. When a row reports an id, it is mapped back through Action.valueOf and handed to
 * onSelect. Closing is left entirely to the caller through onClose.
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
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.kmpTestTag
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

internal object MoreMapActionsComposable {

    /**
     * itemId is the link between an Action and the SettingsItem row that shows it. It must stay
     * unique across entries, or valueOf would return whichever entry is declared first.
     */
    enum class Action(val itemId: Int) {
        WEB_MAPS(0),
        OFFLINE_MAP_AREAS(1),
        BASE_MAPS(2),
        LEGEND(3);

        companion object {
            /**
             * This overload takes an Int and is separate from the built-in valueOf(String). It
             * does a linear search and throws NoSuchElementException for an id with no entry, for
             * example 4.
             */
            fun valueOf(itemId: Int) = Action.entries.first { it.itemId == itemId }
        }
    }

    /**
     * No ViewModel
     *
     * @param selectedWeMapTitle Title of the selected web map.
     * @param onSelect is triggered with [Action] when user selects it
     * @param onClose is called when the menu should be closed
     */
    @Composable
    fun View(
        selectedWeMapTitle: String?,
        onClose: () -> Unit,
        onSelect: (Action) -> Unit,
        shouldShowOfflineMapAreas: Boolean
    ) {
        val windowSizeClass = calculateWindowSizeClass()
        // Any width class other than Compact, so both Medium and Expanded, counts as a tablet
        // here.
        val isTablet = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.surfaceContainerLowest)
                .kmpTestTag("optionMenuBottomSheet"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header has a fixed height of 60dp. SpaceBetween pushes its children to the two
            // ends of the row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .kmpTestTag("optionMenuBottomSheetTitleContainer"),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The close control calls the same onClose callback as the tablet-only cancel
                // button further down.
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.map),
                    showCloseButton = true,
                    onCloseRequest = onClose
                )
            }

            // The 665dp cap stops the option rows from stretching across wide windows. The outer
            // column aligns to Start, so the capped list sits at the leading edge, and rows are
            // spaced 8dp apart.
            Column(
                modifier = Modifier
                    .kmpTestTag("OptionMenuContentContainer")
                    .widthIn(min = 0.dp, max = 665.dp)
                    .padding(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The name of the currently selected web map is passed as textValue and may be
                // null. The content slot receives a full-width column holding a divider.
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = SettingsItem(
                        textValue = selectedWeMapTitle,
                        icon = SharedRes.images.ic_web_map,
                        title = stringResource(SharedRes.strings.web_map),
                        itemId = Action.WEB_MAPS.itemId,
                        hasExpandIcon = true
                    ),
                    onSelect = { onSelect(Action.valueOf(it)) },
                    content = {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Divider()
                        }
                    },
                    testTag = "mapMoreActionsWebMaps"
                )

                // This extra divider sits between the web-map row and the remaining actions, on
                // top of the 8dp spacing.
                Divider()

                // When the flag is false, the offline row is left out entirely. The remaining rows
                // still report the correct Action because their ids come from the enum, not from
                // their position in the list.
                if (shouldShowOfflineMapAreas) {
                    SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                        item = SettingsItem(
                            itemId = Action.OFFLINE_MAP_AREAS.itemId,
                            icon = SharedRes.images.database,
                            title = stringResource(SharedRes.strings.offline_map_areas)
                        ),
                        onSelect = { onSelect(Action.valueOf(it)) },
                        testTag = "mapMoreActionsOfflineMapAreas"
                    )
                }

                // Like every row here, this one maps the reported id straight through
                // Action.valueOf. The id must therefore be taken from an Action entry.
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = SettingsItem(
                        itemId = Action.BASE_MAPS.itemId,
                        icon = SharedRes.images.ic_map_basemaps,
                        title = stringResource(SharedRes.strings.base_maps)
                    ),
                    onSelect = { onSelect(Action.valueOf(it)) },
                    testTag = "mapMoreActionsBaseMaps"
                )

                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = SettingsItem(
                        itemId = Action.LEGEND.itemId,
                        icon = SharedRes.images.ic_map_legend,
                        title = stringResource(SharedRes.strings.legend)
                    ),
                    onSelect = { onSelect(Action.valueOf(it)) },
                    testTag = "mapMoreActionsLegend"
                )
            }

            // On Compact widths there is no cancel button, so the header's close control is the
            // only way to close the menu from here.
            if (isTablet) {
                // The button has a 62dp outer height, and 10dp vertical padding comes out of that
                // height. Its 16dp horizontal padding insets it from the full-width edges.
                ModusButton(
                    text = text(SharedRes.strings.cancel),
                    onClick = { onClose() },
                    size = ButtonSize.SMALL,
                    type = ButtonType.STANDARD,
                    style = ButtonStyle.OUTLINE_SECONDARY,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(62.dp)
                        .padding(
                            horizontal = 16.dp,
                            vertical = 10.dp
                        ),
                )
            }
        }
    }
}
