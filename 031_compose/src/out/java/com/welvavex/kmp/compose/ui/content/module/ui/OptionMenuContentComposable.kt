/*
 * Builds and draws the module screen's overflow option menu. getOptionMenuItem turns app context,
 * feature flags and the selected tab into an ordered list of SettingsItem entries with localized
 * titles. OptionMenuItemViews draws that list, showing the first entry as the app switcher with a
 * trailing button and every other entry as a plain row. The two functions depend on order: the
 * switcher must stay at index 0, and getOptionMenuItem keeps it there by adding it first. Every
 * click reports an item id through a single callback.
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
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun OptionMenuItemViews(
    optionMenuItems: List<SettingsItem>,
    windowSize: WindowWidthSizeClass,
    onClick: (Int) -> Unit
) {
    optionMenuItems.forEachIndexed { index, item ->
        when (index) {
            // The switcher layout is chosen by position, not by id. If the first item's isVisible
            // is false, nothing is drawn for it, but the later entries still render.
            0 -> {
                // App switcher entry point
                if (item.isVisible) {
                    // The row's own click does nothing, so only the trailing button calls onClick
                    // with item.id.
                    SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                        item = item,
                        onClick = {},
                        trailingContent = {
                            val name = if (windowSize == WindowWidthSizeClass.Compact) {
                                ""
                            } else {
                                stringResource(SharedRes.strings.settings_switch_button)
                            }
                            ModusButton(
                                text = name,
                                modifier = Modifier.kmpTestTag("switchButton"),
                                icon = SharedRes.images.ic_switch,
                                size = ButtonSize.SMALL,
                                type = ButtonType.PILL,
                                style = ButtonStyle.SECONDARY,
                                onClick = {
                                    onClick(item.id)
                                }
                            )
                        },
                        name = "appChooserItem"
                    )
                }
            }
            else -> {
                // Other options
                val optionName = item.title
                // This branch does not check isVisible, and it forwards whatever id the row passes
                // back.
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = item,
                    onClick = { onClickItem -> onClick(onClickItem) },
                    name = optionName
                )
            }
        }
    }
}

/**
 * This must be a composable because titles come from stringResource. The order of the returned
 * list matters to OptionMenuItemViews.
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
    enableSmartFormsConfigSync: Boolean
): List<SettingsItem> {
    // This item is always created and always added first. showAppSwitcher only sets its
    // visibility.
    val switchAppSettingsItem = SettingsItem(
        OverflowMenuItemId.SWITCH_APP.itemId,
        SharedRes.images.cube_outline,
        appName,
        isVisible = showAppSwitcher
    )
    val showDetails = SettingsItem(
        OverflowMenuItemId.PROJECT_INFO.itemId,
        SharedRes.images.info_outline,
        stringResource(SharedRes.strings.view_project_details)
    )
    // The title switches to the sync-activities wording when on-demand loading is supported and
    // uses the trigger-sync wording otherwise.
    val syncSettingsItem = SettingsItem(
        OverflowMenuItemId.TRIGGER_SYNC.itemId,
        SharedRes.images.sync,
        if (supportsOnDemandLoading) {
            stringResource(SharedRes.strings.sync_activities)
        } else {
            stringResource(SharedRes.strings.trigger_sync)
        }
    )
    val offlineAreaSettingsItem = SettingsItem(
        OverflowMenuItemId.OFFLINE_MAP_AREAS.itemId,
        SharedRes.images.database,
        stringResource(SharedRes.strings.offline_map_areas)
    )
    val configSyncSettingsItem = SettingsItem(
        OverflowMenuItemId.TRIGGER_CONFIG_SYNC.itemId,
        SharedRes.images.database,
        "Trigger Config Sync"
    )
    val fieldValidationSyncSettingsItem = SettingsItem(
        OverflowMenuItemId.TRIGGER_FIELD_VALIDATION_SYNC.itemId,
        SharedRes.images.database,
        "Trigger Field Validation Sync"
    )
    val smartformSyncSettingsItem = SettingsItem(
        OverflowMenuItemId.TRIGGER_SMART_FORMS_CONFIG_SYNC.itemId,
        SharedRes.images.database,
        "Trigger Form Config Sync"
    )

    val optionMenuItems = buildList {
        add(switchAppSettingsItem)
        // Project details are listed only when parentAppId is neither null nor empty.
        if (!parentAppId.isNullOrEmpty()) {
            add(showDetails)
        }
        if (supportsOnDemandLoading) {
            // Add sync activities only when not on the DOCUMENTS tab
            if (selectedTabIndex != ModuleViewScreens.DOCUMENTS.ordinal && shouldAddSyncActivities) {
                add(syncSettingsItem)
            }
        } else {
            // Always add sync when on-demand loading is not supported
            add(syncSettingsItem)
        }

        if (enableConfigSync) {
            add(configSyncSettingsItem)
        }

        // Field validation and form config sync appear only without on-demand loading. Example:
        // supportsOnDemandLoading false, parentAppId null, enableConfigSync and
        // enableFieldValidationSync true gives switch app, sync, config sync, field validation
        // sync.
        if (!supportsOnDemandLoading) {
            if (enableFieldValidationSync) {
                add(fieldValidationSyncSettingsItem)
            }

            if (enableSmartFormsConfigSync) {
                add(smartformSyncSettingsItem)
            }
        }
    }
    return optionMenuItems
}
