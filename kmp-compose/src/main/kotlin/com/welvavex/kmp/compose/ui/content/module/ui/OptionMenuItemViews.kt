/*
 * Builds the overflow menu's entries and renders them as rows. getOptionMenuItem always puts the
 * app switcher first, and OptionMenuItemViews relies on that by treating index 0 as the switcher
 * row. Every click sends a SettingsItem id from OverflowMenuItemId through the single onClick
 * callback.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun OptionMenuItemViews(
    optionMenuItems: List<SettingsItem>,
    windowSize: WindowWidthSizeClass,
    onClick: (Int) -> Unit,
) {
    // The switcher branch is chosen by position, not by id, and isVisible is checked only for this
    // first item.
    optionMenuItems.forEachIndexed { index, settingsItem ->
        if (index == 0) {
            // First item (e.g., App switch)
            if (settingsItem.isVisible) {
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = settingsItem,
                    onClick = remember { {} },
                    rightButton = {
                        ModusButton(
                            modifier = Modifier.kmpTestTag("switchButton"),
                            text = if (windowSize == WindowWidthSizeClass.Compact) "" else stringResource(SharedRes.strings.settings_switch_button),
                            type = ButtonType.PILL,
                            style = ButtonStyle.SECONDARY,
                            size = ButtonSize.SMALL,
                            leadingIcon = SharedRes.images.ic_switch,
                            onClick = remember(onClick, settingsItem) { { onClick(settingsItem.id) } },
                        )
                    },
                    testTag = "appChooserItem",
                )
            }
        } else {
            SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                item = settingsItem,
                onClick = remember(onClick) { { id -> onClick(id) } },
                testTag = settingsItem.title,
            )
        }
    }
}

/**
 * Titles resolve through stringResource, so this must be called during composition.
 */
@Composable
fun getOptionMenuItem(
    parentAppId: String?,
    appName: String,
    showAppSwitcher: Boolean,
    selectedTabIndex: Int,
    supportsOnDemandLoading: Boolean,
    enableConfigSync: Boolean,
    enableFieldValidationSync: Boolean,
    shouldAddSyncActivities: Boolean,
    enableSmartFormsConfigSync: Boolean,
): List<SettingsItem> {

    val switchAppSettingsItem = SettingsItem(
        id = OverflowMenuItemId.SWITCH_APP.itemId,
        title = appName,
        icon = SharedRes.images.cube_outline,
        isVisible = showAppSwitcher
    )
    val showDetails = SettingsItem(
        id = OverflowMenuItemId.PROJECT_INFO.itemId,
        icon = SharedRes.images.info_outline,
        title = stringResource(SharedRes.strings.view_project_details)
    )
    val syncSettingsItem = SettingsItem(
        id = OverflowMenuItemId.TRIGGER_SYNC.itemId,
        icon = SharedRes.images.sync,
        title = if (supportsOnDemandLoading) stringResource(SharedRes.strings.sync_activities) else stringResource(
            SharedRes.strings.trigger_sync
        )
    )
    val offlineMapsAreaSettingsItem = SettingsItem(
        id = OverflowMenuItemId.OFFLINE_MAP_AREAS.itemId,
        icon = SharedRes.images.database,
        title = stringResource(SharedRes.strings.offline_map_areas)
    )

    val configSyncSettingsItem = SettingsItem(
        id = OverflowMenuItemId.TRIGGER_CONFIG_SYNC.itemId,
        icon = SharedRes.images.database,
        title = "Trigger Config Sync"
    )

    val fieldValidationSyncSettingsItem = SettingsItem(
        id = OverflowMenuItemId.TRIGGER_FIELD_VALIDATION_SYNC.itemId,
        icon = SharedRes.images.database,
        title = "Trigger Field Validation Sync"
    )

    val smartformSyncSettingsItem = SettingsItem(
        id = OverflowMenuItemId.TRIGGER_SMART_FORMS_CONFIG_SYNC.itemId,
        icon = SharedRes.images.database,
        title = "Trigger Form Config Sync"
    )

    // The order of the adds is the display order. For example, a null parentAppId, no on-demand
    // loading and all three sync flags true give ids 0, 3, 5, 6, 7.
    return buildList {
        // Added even when showAppSwitcher is false, so it stays at index 0; its isVisible flag
        // hides it instead.
        add(switchAppSettingsItem)

        if (!parentAppId.isNullOrEmpty()) {
            add(showDetails)
        }
        if (supportsOnDemandLoading) {
            // With on-demand loading, sync is offered only away from the documents tab and when
            // shouldAddSyncActivities is true. Without on-demand loading, it is always offered.
            if (selectedTabIndex != ModuleViewScreens.DOCUMENTS.ordinal && shouldAddSyncActivities) {
                add(syncSettingsItem)
            }
        } else {
            add(syncSettingsItem)
        }
        if (enableConfigSync) {
            add(configSyncSettingsItem)
        }

        // Both entries need on-demand loading to be off, plus their own flag.
        if (!supportsOnDemandLoading) {
            if(enableFieldValidationSync) {
               add(fieldValidationSyncSettingsItem)
            }
            if(enableSmartFormsConfigSync) {
               add(smartformSyncSettingsItem)
            }
        }
    }
}
