package com.welvavex.data.repository.util

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItem
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems

/**
 * The quick actions of the views whose actions the configuration does not set: the more-actions sheets of
 * activity and GIS asset rows, of saved-query results, of a form's associated forms and of list entries
 * (ELM). Each action is named by its display name, in the order shown.
 */
object QuickActionConfigUtil {
    private fun config(vararg actions: QuickActionItems, openInWebApp: Boolean = false): QuickActionConfig {
        val all = actions.toList() + if (openInWebApp) listOf(QuickActionItems.OPEN_IN_WEB_APP) else emptyList()
        val items = all.mapIndexed { index, action -> QuickActionItem(action.displayName, index) }
        return QuickActionConfig(listActions = items, detailActions = items)
    }

    /** Rows of activities (records): details, locate, directions; open in the web app when it is enabled. */
    fun getActivitiesQuickActionConfig(isOpenInWebAppEnabled: Boolean = false): QuickActionConfig = config(
        QuickActionItems.VIEW_ACTIVITIES_DETAILS, QuickActionItems.LOCATE, QuickActionItems.DIRECTIONS,
        openInWebApp = isOpenInWebAppEnabled,
    )

    /** Rows of GIS assets: details, new activity, locate, directions; open in the web app when it is enabled. */
    fun getGisAssetQuickActionConfig(isOpenInWebAppEnabled: Boolean = false): QuickActionConfig = config(
        QuickActionItems.VIEW_ASSET_DETAILS, QuickActionItems.CREATE_ACTIVITY, QuickActionItems.LOCATE, QuickActionItems.DIRECTIONS,
        openInWebApp = isOpenInWebAppEnabled,
    )

    /** Assets found by a saved GIS query. */
    fun getGisQueryAssetQuickActionConfig(): QuickActionConfig = config(
        QuickActionItems.CREATE_ACTIVITY, QuickActionItems.VIEW_ASSET_DETAILS, QuickActionItems.LOCATE,
        QuickActionItems.DIRECTIONS, QuickActionItems.OPEN_IN_WEB_APP,
    )

    /** Forms associated with a record. */
    fun getAssociatedFormsQuickActionConfig(): QuickActionConfig = config(QuickActionItems.EDIT, QuickActionItems.DELETE)

    /** Entries of a list field. */
    @JvmName("elmQuickActionConfig")
    fun getELMQuickActionConfig(): QuickActionConfig = ELMQuickActionConfig

    val ELMQuickActionConfig: QuickActionConfig = config(QuickActionItems.EDIT, QuickActionItems.DELETE)
}
