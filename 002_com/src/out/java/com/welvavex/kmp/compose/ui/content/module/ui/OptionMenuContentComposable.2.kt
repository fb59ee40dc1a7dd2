/*
 * Builds the module screen's overflow menu entries and draws them as rows. getOptionMenuItem
 * always puts the app chooser first. OptionMenuItemViews depends on that order, treating index 0
 * as the chooser row with a switch button. Both are composables, so their string lookups run
 * during composition.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem.SimpleOptionMenuRowItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun OptionMenuItemViews(optionMenuItems: List<SettingsItem>, windowSize: WindowWidthSizeClass, onClick: (Int) -> Unit) {
    optionMenuItems.forEachIndexed { index, item ->
        // The first item is the app chooser row; its action is the switch button, not the row click
        if (index == 0) {
            // A hidden chooser draws nothing at all. The row's own click does nothing, so only the
            // button reports item.id.
            if (item.isVisible) {
                SimpleOptionMenuRowItem(item, {}, {
                    // On compact width the button text is empty, so only the switch icon shows.
                    ModusButton(
                        text = if (windowSize == WindowWidthSizeClass.Compact) {
                            ""
                        } else {
                            stringResource(SharedRes.strings.settings_switch_button)
                        },
                        modifier = Modifier.kmpTestTag("switchButton"),
                        iconPainter = SharedRes.images.ic_switch,
                        size = ButtonSize.SMALL,
                        type = ButtonType.PILL,
                        style = ButtonStyle.SECONDARY,
                        onClick = { onClick.invoke(item.id) }
                    )
                }, "appChooserItem")
            }
        } else {
            // Other rows pass on whatever id the row hands to its click lambda. They get no
            // trailing content, and their title goes in the last argument.
            SimpleOptionMenuRowItem(item, {
                onClick.invoke(it)
            }, null, item.title)
        }
    }
}

@Composable
fun getOptionMenuItem(parentAppId: String?, appName: String, showAppSwitcher: Boolean, selectedTabIndex: Int, supportsOnDemandLoading:Boolean): List<SettingsItem> {
    val projectInfoMenuItem = SettingsItem(
        id = OverflowMenuItemId.PROJECT_INFO.itemId,
        icon = SharedRes.images.info_outline,
        title = stringResource(SharedRes.strings.view_project_details)
    )
    // This item is always created and added. showAppSwitcher only sets isVisible, which
    // OptionMenuItemViews checks to skip drawing it.
    val appChooserMenuItem = SettingsItem(
        id = OverflowMenuItemId.SWITCH_APP.itemId,
        icon = SharedRes.images.cube_outline,
        title = appName,
        isVisible = showAppSwitcher
    )
    // The sync title depends on on-demand loading, but the id stays TRIGGER_SYNC.
    val triggerSyncMenuItem = SettingsItem(
        id = OverflowMenuItemId.TRIGGER_SYNC.itemId,
        icon = SharedRes.images.sync,
        title = if(supportsOnDemandLoading) stringResource(SharedRes.strings.sync_activities) else stringResource(SharedRes.strings.trigger_sync)
    )
    val offlineMapAreasMenuItem = SettingsItem(
        id = OverflowMenuItemId.OFFLINE_MAP_AREAS.itemId,
        icon = SharedRes.images.database,
        title = stringResource(SharedRes.strings.offline_map_areas)
    )
    val menuItems = buildList {
        add(appChooserMenuItem)
        // Project info appears only for a non-null, non-empty parentAppId.
        parentAppId?.let {
            if (it.isNotEmpty()) {
                add(projectInfoMenuItem)
            }
        }
        // With on-demand loading, sync is not offered on the documents tab
        if (supportsOnDemandLoading) {
            // Example: with on-demand loading, the documents tab selected and no parentAppId, the
            // result holds just the app chooser.
            if (selectedTabIndex != ModuleViewScreens.DOCUMENTS.ordinal) {
                add(triggerSyncMenuItem)
            }
        } else {
            add(triggerSyncMenuItem)
        }
    }
    return menuItems
}
