/*
 * Runs the screen's quick actions. Each handler looks up or parses what it needs, and reports back
 * through caller-supplied callbacks instead of return values. Directions and related-activity
 * creation also record an analytics event. The related-activity item is one shared companion
 * value, so data that any instance writes into it is seen by every instance.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.launchDrivingDirections
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.ExtraArgKey

/**
 * Responsible for executing quick action commands (advance locate,
 * create related activity, discard draft, driving directions).
 */
class QuickActionDelegate(
    val domainItemRepository: DomainItemRepositoryInterface,
    val mapHelperInterface: MapHelperInterface,
    val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val actionsDrillDownHelper: ActionsDrillDownHelper,
    private val analytics: AnalyticsInterface,
) {
    /**
     * Reads the companion value, so every delegate returns the same object.
     */
    val relatedActivityQuickActionItem: QuickActionItems
        get() = Companion.relatedActivityQuickActionItem

    fun handleDrivingDirections(geometry: String, onError: () -> Unit) {
        val parsed = MapGeometry.parseJsonGeometry(geometry)
        // Tracked before the parse result is checked, so the event is recorded even when the
        // geometry is invalid and onError runs.
        analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.QuickActions, SubFeature.Directions, emptyMap())

        if (parsed != null) {
            launchDrivingDirections(
                mapGeometry = parsed,
                mapHelper = mapHelperInterface,
            )
        } else {
            onError()
        }
    }

    fun handleAdvanceLocate(
        domainItemId: Long,
        onError: () -> Unit,
        onNavigate: (String) -> Unit,
    ) {
        val domainItemData = getDomainItemData(domainItemId)
        val geometry = domainItemData?.geometry
        // Both the item and its geometry must exist. A missing item, or one with null geometry,
        // goes to onError and no path is built.
        if (domainItemData == null || geometry == null) {
            onError()
            return
        }
        // The id placed in the route is the fetched item's internalid, not the domainItemId
        // argument.
        val path = "/advance-locate-map-view"
            .addQueryParamToRoutePath("domainItemId", domainItemData.internalid.toString())
            .addQueryParamToRoutePath("geometry", geometry)
        onNavigate(path)
    }

    suspend fun handleCreateRelatedActivity(columnName: String, domainItemId: Long) {
        actionsDrillDownHelper.handleCreateRelatedActivityFlow(columnName, domainItemId)
        // Tracked only after the suspending flow returns, so nothing is recorded if the flow
        // throws.
        analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.QuickActions, SubFeature.CreateRelatedActivity, emptyMap())
    }

    fun handleDiscardDraft(domainItemId: Long, onSuccess: () -> Unit) {
        val domainItemData = getDomainItemData(domainItemId)
        // False when the item is missing, since a null status never equals "DRAFT". When true, the
        // item is non-null, which the !! below relies on.
        val isDraft = domainItemData?.status == "DRAFT"
        if (isDraft) {
            domainItemRepository.deleteDraftedDomainItem(domainItemData!!.internalid)
        }
        // Runs for every item, draft or not, but onSuccess fires only for drafts.
        createDomainItemHelper.discardDomainItemTree(domainItemId)
        if (isDraft) {
            onSuccess()
        }
    }

    fun setRelatedActivityQuickActionItem(domainItemId: String) {
        // Writes into the shared companion item's map, so the id stays set for every delegate
        // until it is overwritten.
        relatedActivityQuickActionItem.quickActionData[ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID] = domainItemId
    }

    /**
     * Returns null when the repository finds no item, which the handlers treat as the error case.
     */
    private fun getDomainItemData(domainItemId: Long): DomainItemData? =
        domainItemRepository.getDomainItem(domainItemId)?.domainItem

    companion object {
        val relatedActivityQuickActionItem: QuickActionItems = QuickActionItems.CREATE_RELATED_ACTIVITY
    }
}
