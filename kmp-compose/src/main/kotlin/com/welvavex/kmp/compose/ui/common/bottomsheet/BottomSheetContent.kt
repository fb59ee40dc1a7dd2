/*
 * Lists every kind of content a bottom sheet can show as one sealed hierarchy, so callers can
 * branch over all cases exhaustively. Each case carries an isScaffold flag, false by default, and
 * some also carry the data their sheet needs. The companion decides whether the open sheet is
 * reset when the user switches activity.
 */
package com.welvavex.kmp.compose.ui.common.bottomsheet

import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData

/**
 * isScaffold is open, so a subclass that overrides it reports its own value even when it passes
 * nothing to this constructor.
 */
sealed class BottomSheetContent(
    open val isScaffold: Boolean = false
) {

    companion object {
        /**
         * Membership uses equals, so entries that are singleton objects match reliably, while an
         * instance of a plain class would match only itself.
         */
        private val skipResetOnSwitchingActivity = setOf<BottomSheetContent>(
            AddToCaseSheetContent
        )

        /**
         * Returns true for every case except AddToCaseSheetContent: for example, None gives true
         * and AddToCaseSheetContent gives false.
         */
        fun shouldResetOnSwitchingActivity(content: BottomSheetContent): Boolean {
            return content !in skipResetOnSwitchingActivity
        }
    }

    data object None : BottomSheetContent()

    data object BasemapListContent : BottomSheetContent()

    data object SortByContent : BottomSheetContent()

    data object ModuleViewOptionMenuContent : BottomSheetContent()

    data object FileOptionMenuContent : BottomSheetContent()

    data object MoreActionSheetContent : BottomSheetContent()

    data object AddToCaseSheetContent : BottomSheetContent()

    data object SyncSummaryContent : BottomSheetContent()

    /**
     * This is a plain class rather than a data class, so two instances holding equal data still
     * compare unequal.
     */
    class CodedValueChoiceListContent(val data: BottomSheetChoiceListContentData) : BottomSheetContent()

    data object DocumentDescriptionSheetContent : BottomSheetContent()

    data object DocumentRenameSheetContent : BottomSheetContent()

    /**
     * Data class equality includes the callback, so two sheets with different lambdas are unequal.
     */
    data class ActionSheetContent(
        override val isScaffold: Boolean,
        val onActionSelected: (text: String) -> Unit
    ) : BottomSheetContent()

    data object CreatableClassificationListContentForRelatedActivity : BottomSheetContent()

    data class CreatableClassificationSheetContentForAssets(
        val featureItem: FeatureItem,
        override val isScaffold: Boolean
    ) : BottomSheetContent()

    /**
     * isScaffold is overridden without being passed to the base constructor, yet reads still
     * return the value given here.
     */
    data class BaseMapSelectionBottomSheetContent(override val isScaffold: Boolean) : BottomSheetContent()

    data class MapWebMapsBottomSheetContent(override val isScaffold: Boolean) : BottomSheetContent()

    data class MapLayerSelectionBottomSheetContent(override val isScaffold: Boolean) : BottomSheetContent()

    data object MapLayerConfigurationContent : BottomSheetContent()

    data class CollectFeatureBottomSheetContent(val closable: Boolean, override val isScaffold: Boolean) : BottomSheetContent()

    data object MapLegendBottomSheetContent : BottomSheetContent()

    data object MapMoreActionsBottomSheetContent : BottomSheetContent()

    data class MapOfflineMapAreasBottomSheetContent(
        override val isScaffold: Boolean
    ) : BottomSheetContent()

    data object MapOfflineMapAreasBottomSheetMoreActionsContent : BottomSheetContent()

    data class IdentifyFeaturesType(
        val featureTypes: List<FeatureTypeData>,
        override val isScaffold: Boolean
    ) : BottomSheetContent(isScaffold)

    /**
     * featureType defaults to null, and equality is by identity because this is not a data class.
     */
    class IdentifyFeaturesContent(
        val featureType: FeatureTypeData? = null,
        override val isScaffold: Boolean
    ) : BottomSheetContent(isScaffold)

    data class TCModelObjectSelectionHeaderContent(override val closable: Boolean) : TCModelObjectSelectionHeader(closable)

    /**
     * Passes true to the base, so every header subclass reports isScaffold as true whatever its
     * closable value.
     */
    sealed class TCModelObjectSelectionHeader(open val closable: Boolean) : BottomSheetContent(true)

    data class ActivityTypeCreateContent(val featureItem: FeatureItem?) : BottomSheetContent()

    data class GisItemHeaderContent(override val closable: Boolean) : DomainItemHeader(closable)

    /**
     * Unlike the data class sibling, this class is open, so it can be extended further, and it
     * compares by identity.
     */
    open class ChildDomainItemHeaderContent(override val closable: Boolean) : DomainItemHeader(closable)

    open class DomainItemHeaderContent(override val closable: Boolean) : DomainItemHeader(closable)

    /**
     * Fixes isScaffold to true for all three domain header cases, in the same way as
     * TCModelObjectSelectionHeader.
     */
    sealed class DomainItemHeader(open val closable: Boolean) : BottomSheetContent(true)

    data class DomainItemsListContent(override val isScaffold: Boolean) : BottomSheetContent(isScaffold)

    data class AssetItemsListContent(override val isScaffold: Boolean) : BottomSheetContent(isScaffold)

    data object ActivityTypeContent : BottomSheetContent()

    data object AddActivitySheetContent : BottomSheetContent()

    data object QueriesListContent : BottomSheetContent()

    data object ManageQueriesListContent : BottomSheetContent()

    data object AllFiltersContent : BottomSheetContent()

    data class AdvancedLocateContent(override val isScaffold: Boolean)
        : BottomSheetContent()
}
