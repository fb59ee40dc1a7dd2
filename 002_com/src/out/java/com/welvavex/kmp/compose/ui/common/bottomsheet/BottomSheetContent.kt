/*
 * Names each kind of bottom sheet the UI can show as one sealed hierarchy, so a `when` over it can
 * be exhaustive. Each variant carries what its sheet needs, such as choice data, feature types, a
 * closable flag or an action callback. Every variant exposes isScaffold, which is false unless the
 * variant overrides it or passes true to the base constructor.
 */
package com.welvavex.kmp.compose.ui.common.bottomsheet

import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData

/**
 * Variants that override isScaffold without passing it to this constructor still report their own
 * value, because reads of the property resolve to the override; the constructor argument then
 * stays at its default of false.
 */
sealed class BottomSheetContent (open val isScaffold: Boolean = false){
    data object None : BottomSheetContent()
    /**
     * A plain class, not a data class, so two instances holding equal data still compare unequal;
     * the same holds for IdentifyFeaturesContent and the two open header classes below.
     */
    class CodedValueChoiceListContent(val data: BottomSheetChoiceListContentData) : BottomSheetContent()
    data object DocumentRenameSheetContent : BottomSheetContent()
    data object DocumentDescriptionSheetContent : BottomSheetContent()
    data object ActivityTypeContent : BottomSheetContent()
    /**
     * Equality and hashing of this data class include the callback, so two instances are equal
     * only when they share the same function reference and isScaffold value.
     */
    data class ActionSheetContent (
        override val isScaffold: Boolean,
        val onActionSelected: (String) -> Unit): BottomSheetContent()
    data object MoreActionSheetContent : BottomSheetContent()
    data class CollectFeatureBottomSheetContent (val closable: Boolean, override val isScaffold: Boolean) : BottomSheetContent()
    data object AddActivitySheetContent : BottomSheetContent()
    /**
     * featureType defaults to null, so callers may pass only isScaffold.
     */
    class IdentifyFeaturesContent (val featureType: FeatureTypeData? = null, override val isScaffold: Boolean) : BottomSheetContent(isScaffold)
    data class IdentifyFeaturesType (val featureTypes: List<FeatureTypeData>,override val isScaffold: Boolean) : BottomSheetContent(isScaffold)
    data class AdvancedLocateContent (override val isScaffold: Boolean) : BottomSheetContent()
    data object FileOptionMenuContent : BottomSheetContent()
    data object MapLayerConfigurationContent : BottomSheetContent()
    data object SortByContent : BottomSheetContent()
    data object ModuleViewOptionMenuContent : BottomSheetContent()
    data object SyncSummaryContent : BottomSheetContent()
    data object BasemapListContent : BottomSheetContent()

    data class AssetItemsListContent (override val isScaffold: Boolean) : BottomSheetContent(isScaffold)
    data class DomainItemsListContent (override val isScaffold: Boolean) : BottomSheetContent(isScaffold)

    data class MapLayerSelectionBottomSheetContent(override val isScaffold: Boolean): BottomSheetContent()
    data class MapWebMapsBottomSheetContent(override val isScaffold: Boolean): BottomSheetContent()
    data class MapOfflineMapAreasBottomSheetContent(override val isScaffold: Boolean): BottomSheetContent()
    data object MapOfflineMapAreasBottomSheetMoreActionsContent: BottomSheetContent()

    data class BaseMapSelectionBottomSheetContent(override val isScaffold: Boolean): BottomSheetContent()
    data object MapMoreActionsBottomSheetContent: BottomSheetContent()
    data object MapLegendBottomSheetContent: BottomSheetContent()

    //Domain Item Header
    sealed class DomainItemHeader(open val closable: Boolean): BottomSheetContent(isScaffold = true)
    /**
     * Every header variant reports isScaffold as true, because DomainItemHeader fixes it and none
     * of them override it; only closable varies.
     */
    data class GisItemHeaderContent(override val closable: Boolean): DomainItemHeader(closable = closable )
    /**
     * Left open so it can be subclassed, and any subclass still falls under the DomainItemHeader
     * branch of a `when`.
     */
    open class DomainItemHeaderContent(override val closable: Boolean): DomainItemHeader(closable = closable)
    open class ChildDomainItemHeaderContent(override val closable: Boolean): DomainItemHeader(closable = closable)
    data object CreatableClassificationListContent: BottomSheetContent()

    /**
     * Like DomainItemHeader, fixes isScaffold to true for its one variant, leaving closable as the
     * only setting.
     */
    sealed class TCModelObjectSelectionHeader(open val closable: Boolean): BottomSheetContent(isScaffold = true)
    data class TCModelObjectSelectionHeaderContent(override val closable: Boolean): TCModelObjectSelectionHeader(closable = closable)

	data object AllFiltersContent: BottomSheetContent()
    data object QueriesListContent: BottomSheetContent()
    data object ManageQueriesListContent: BottomSheetContent()
}
