package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.Immutable
import com.welvavex.data.FeatureType
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions3DModelConfig
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionsGisFeatureItemConfig
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge
import kotlinx.collections.immutable.ImmutableList
import kotlinx.serialization.json.Json
import tables.domain.DomainItemClassification

/**
 * Compose may skip recomposition for equal instances, so properties stay read-only and lists use
 * ImmutableList.
 */
@Immutable
data class DetailsHeader(
    val title: String,
    val description: String,
    val details: ImmutableList<String>,
    val isLocalDraft: Boolean = false,
    val badges: ImmutableList<DomainItemBadge>,
    val domainItemId: Long? = null,
    val gisFeatureId: Long? = null,
    val domainItemClassification: DomainItemClassification? = null,
    val type: FeatureType? = null,
    val isDomainItemContextHeader: Boolean = false,
    val openInWebAppUrl: String? = null,
    val isUnsynced: Boolean = false,
    val shouldShowHierarchy: Boolean = false
) {
    /**
     * Retrieves the appropriate [QuickActions] based on the current configuration.
     *
     * This function determines whether to use a specific GIS feature configuration or a general
     * domain item configuration. The logic is as follows:
     * 1. If [gisFeatureId] is not null, it uses [QuickActionsGisFeatureItemConfig] and extracts the
     *    [detailActions].
     * 2. Otherwise, it uses the [domainItemClassification] and extracts either the
     *    [domainItemContextActions] (if [isDomainItemContextHeader] is true) or [detailActions].
     *
     * @param isOpenInWebSupported A boolean flag indicating whether the "open in web" action
     *   is supported, used to build the GIS feature configuration.
     * @return A [QuickActions] object containing the list of applicable quick actions.
     *   Returns a QuickActions object with no actions if no configuration is found.
     */
    fun getQuickActionConfig(isOpenInWebSupported: Boolean): QuickActions {
        // A non-null gisFeatureId takes precedence, so the classification and
        // isDomainItemContextHeader are ignored for GIS features and only their detail actions are
        // returned.
        if (gisFeatureId != null) {
            val quickActionsGisFeatureItemConfig = QuickActionsGisFeatureItemConfig.buildConfig(
                isOpenInWebSupported
            )
            // A malformed config string makes decodeFromString throw, and the exception reaches
            // the caller.
            val domainItemConfig = Json.decodeFromString<QuickActionConfig>(
                quickActionsGisFeatureItemConfig
            )
            return QuickActions(actions = domainItemConfig.detailActions)
        }

        // If the classification or its quickActionConfig is null, an empty config is used, so the
        // result has no actions rather than failing.
        val domainItemConfig = this.domainItemClassification?.quickActionConfig?.let {
            Json.decodeFromString<QuickActionConfig>(it)
        } ?: QuickActionConfig(emptyList(), emptyList(), emptyList())
        return QuickActions(
            actions = if (this.isDomainItemContextHeader) {
                domainItemConfig.domainItemContextActions
            } else {
                domainItemConfig.detailActions
            }
        )
    }

    // Quick actions for 3D models, taken from the domain item context actions of the 3D model config.
    fun get3dModelsQuickActions(): QuickActions {
        val quickActionsGisFeatureItemConfig = QuickActions3DModelConfig.config
        // The fixed 3D model config is decoded again on every call, and only its context actions
        // are used.
        val domainItemConfig = Json.decodeFromString<QuickActionConfig>(
            quickActionsGisFeatureItemConfig
        )
        return QuickActions(actions = domainItemConfig.domainItemContextActions)
    }
}
