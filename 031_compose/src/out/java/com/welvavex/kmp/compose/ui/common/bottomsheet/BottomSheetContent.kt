/*
 * Defines the closed set of bottom sheet kinds the UI can show. Each kind is an object or a small
 * class that carries what its sheet needs: whether it is laid out as a scaffold, an optional
 * header configuration, and sometimes extra data such as a feature item, a choice list or feature
 * types. Kinds without their own header fall back to the null headerConfig of the base class. Two
 * sealed header families fix isScaffold to true and add a closable flag. A companion function
 * checks a fixed set to decide which kinds are kept when switching to another activity.
 */
package com.welvavex.kmp.compose.ui.common.bottomsheet

import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.utils.DragHandleButtonConfig
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * isScaffold defaults to false. A subclass that overrides it with its own constructor property is
 * read through that override. So it makes no difference whether the subclass also passes the value
 * to this constructor; some here do and others don't.
 */
sealed class BottomSheetContent(open val isScaffold: Boolean = false) {
    /**
     * As a data class, its equality covers onActionSelected as well as isScaffold.
     */
    data class ActionSheetContent(override val isScaffold: Boolean, val onActionSelected: (String) -> Unit) : BottomSheetContent()
    /**
     * Has no headerConfig and isScaffold is false. shouldResetOnSwitchingActivity returns true for
     * it, as for every kind except AddToCaseSheetContent.
     */
    data object None : BottomSheetContent()
    data object MapLegendBottomSheetContent : BottomSheetContent()
    data object ModuleViewOptionMenuContent : BottomSheetContent() {
        /**
         * MapMoreActionsBottomSheetContent uses this same test tag, so a test that looks it up
         * cannot tell the two headers apart by tag.
         */
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.more_actions,
            testTag = "optionMenuBottomSheetTitleContainer"
        )
    }
    data object MoreActionSheetContent : BottomSheetContent()
    data object SelectFloorBottomSheetContent : BottomSheetContent()
    data object DocumentRenameSheetContent : BottomSheetContent() {
        /**
         * No testTag is given, so this header keeps whatever default BottomSheetHeaderConfig
         * declares for it.
         */
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.file_options_rename,
        )
    }
    data object DocumentDescriptionSheetContent : BottomSheetContent() {
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.description,
        )
    }
    data object FileOptionMenuContent : BottomSheetContent() {
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.file_options_title,
        )
    }
    data object BasemapListContent : BottomSheetContent() {
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.base_maps,
            testTag = "BaseMapListBottomSheetTitleContainer"
        )
    }
    data object AddActivitySheetContent : BottomSheetContent() {
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.add,
            testTag = "AddActivityBottomSheetTitleContainer"
        )
    }
    data object ActivityTypeContent : BottomSheetContent() {
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.view_list,
            testTag = "activityTypeBottomSheetTitleContainer"
        )
    }
    data object AddToCaseSheetContent : BottomSheetContent() {
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.case_select_case,
            testTag = "AddToCaseBottomSheetContentTitleContainer"
        )
    }
    /**
     * Every subclass declared here gets isScaffold = true from this constructor, and none of them
     * overrides it. Each one adds a closable flag.
     */
    sealed class DomainItemHeader(open val closable: Boolean) : BottomSheetContent(isScaffold = true)
    data class GisItemHeaderContent(override val closable: Boolean) : DomainItemHeader(closable)
    /**
     * The value is both the override and the argument to the base constructor; the override is
     * what gets read.
     */
    data class DomainItemsListContent(override val isScaffold: Boolean) : BottomSheetContent(isScaffold)
    data class AssetItemsListContent(override val isScaffold: Boolean) : BottomSheetContent(isScaffold)
    data class BaseMapSelectionBottomSheetContent( override val isScaffold: Boolean ) : BottomSheetContent()
    data class MapWebMapsBottomSheetContent( override val isScaffold: Boolean ) : BottomSheetContent()
    data class MapOfflineMapAreasBottomSheetContent( override val isScaffold: Boolean ) : BottomSheetContent()
    data object MapOfflineMapAreasBottomSheetMoreActionsContent : BottomSheetContent() {
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.more
        )
    }
    data object MapMoreActionsBottomSheetContent :  BottomSheetContent() {
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.map,
            testTag = "optionMenuBottomSheetTitleContainer"
        )
    }
    data object MapLayerConfigurationContent : BottomSheetContent() {
        override val headerConfig : BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.map_configuration,
            testTag = "mapLayerMenuMenuBottomSheetTitleContainer"
        )
    }

    /**
     * isScaffold comes only from the override, and no headerConfig is set, so it stays null.
     */
    data class AdvancedLocateContent(override val isScaffold: Boolean) : BottomSheetContent()

    /**
     * Because this is a data class, the header config is built anew for each instance rather than
     * shared. Equality still depends only on isScaffold.
     */
    data class MapLayerSelectionBottomSheetContent(override val isScaffold: Boolean) : BottomSheetContent() {
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.layers
        )
    }

    /**
     * The header adds a close button with an image and a trailing reset button.
     * SharedRes.strings.reset.text() runs once, when this object is first initialized, not each
     * time headerConfig is read.
     */
    data object QueriesListContent : BottomSheetContent() {
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.queries,
            testTag = "QueriesListBottomSheetTitleContainer",
            closeButtonConfig = DragHandleButtonConfig(text = null, contentDescription = "Saved Filters BottomSheet Close Button", image = SharedRes.images.close),
            trailingActionConfig = DragHandleButtonConfig(
                contentDescription = "Saved Filters Reset Button",
                text = SharedRes.strings.reset.text()
            )
        )
    }
    /**
     * Unlike QueriesListContent, the close button does not set text, so it takes
     * DragHandleButtonConfig's default. The trailing action uses reset_all.
     */
    data object GroupedQueriesListContent: BottomSheetContent() {
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.queries,
            testTag = "GroupedQueriesHeaderContainer",
            closeButtonConfig = DragHandleButtonConfig(contentDescription = "Grouped Saved Filters BottomSheet Close Button", image = SharedRes.images.close),
            trailingActionConfig = DragHandleButtonConfig(
                contentDescription = "Grouped Saved Filters Reset Button",
                text = SharedRes.strings.reset_all.text()
            )
        )
    }
    /**
     * Same header shape as GroupedQueriesListContent, with its own title, tag and descriptions.
     * The reset_all text is resolved once at object initialization.
     */
    data object AllFiltersContent: BottomSheetContent() {
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.all_filters,
            testTag = "AllFiltersBottomSheetHeader",
            closeButtonConfig = DragHandleButtonConfig(contentDescription = "All Filters BottomSheet Close Button", image = SharedRes.images.close),
            trailingActionConfig = DragHandleButtonConfig(
                contentDescription = "All Filters Reset All Button",
                text = SharedRes.strings.reset_all.text()
            )
        )
    }
    data object ManageQueriesListContent : BottomSheetContent()
    /**
     * Same shape as QueriesListContent: text is explicitly null on the close button, and the
     * trailing action resets.
     */
    data object SortByContent : BottomSheetContent() {
        override val headerConfig: BottomSheetHeaderConfig = BottomSheetHeaderConfig(
            title = SharedRes.strings.sort_by,
            testTag = "SortOptionsHeader",
            closeButtonConfig = DragHandleButtonConfig(text = null, contentDescription = "Sort Options BottomSheet Close Button", image = SharedRes.images.close),
            trailingActionConfig = DragHandleButtonConfig(
                contentDescription = "Sort Reset Button",
                text = SharedRes.strings.reset.text()
            )
        )
    }
    data object SyncSummaryContent : BottomSheetContent()
    /**
     * A plain class, not a data class, so two instances are equal only if they are the same
     * object, even when their data matches.
     */
    class CodedValueChoiceListContent(val data: BottomSheetChoiceListContentData) : BottomSheetContent()
    /**
     * Also compared by identity. featureType may be null, and null is its default.
     */
    class IdentifyFeaturesContent(val featureType : FeatureTypeData? = null, override val isScaffold: Boolean) : BottomSheetContent(isScaffold)
    /**
     * A data class, so two instances are equal when their featureTypes lists are equal and
     * isScaffold matches.
     */
    data class IdentifyFeaturesType(val featureTypes : List<FeatureTypeData>, override val isScaffold: Boolean) : BottomSheetContent(isScaffold)
    /**
     * This closable is a plain property unrelated to the DomainItemHeader family, and isScaffold
     * is not fixed to true here.
     */
    data class CollectFeatureBottomSheetContent(val closable: Boolean, override val isScaffold: Boolean) : BottomSheetContent()
    data class CreatableClassificationSheetContentForAssets(val featureItem: FeatureItem, override val isScaffold: Boolean) : BottomSheetContent()
    data object CreatableClassificationListContentForRelatedActivity : BottomSheetContent()
    /**
     * Open, so it may be subclassed further. As with its two siblings below, equality is by
     * identity because it is not a data class.
     */
    open class ApplicationHeaderContent(override val closable: Boolean) : DomainItemHeader(closable)
    open class DomainItemHeaderContent(override val closable: Boolean) : DomainItemHeader(closable)
    open class ChildDomainItemHeaderContent(override val closable: Boolean) : DomainItemHeader(closable)
    /**
     * A second header family following the same pattern as DomainItemHeader: isScaffold is fixed
     * to true, it adds a closable flag, and it has one subclass here.
     */
    sealed class TCModelObjectSelectionHeader(open val closable: Boolean) : BottomSheetContent(isScaffold = true)
    data class TCModelObjectSelectionHeaderContent(override val closable: Boolean) : TCModelObjectSelectionHeader(closable)
    companion object {
        /**
         * Membership is checked with equals. AddToCaseSheetContent is a data object, so only that
         * object matches.
         */
        private val skipResetOnSwitchingActivity = setOf(AddToCaseSheetContent)

        /**
         * Whether some [BottomSheetContent] needs to be reset after switching to another activity
         */
        fun shouldResetOnSwitchingActivity(content: BottomSheetContent): Boolean {
            // Returns false only for kinds in the set. For example, AddToCaseSheetContent gives
            // false, while SortByContent or None give true.
            return !skipResetOnSwitchingActivity.contains(content)
        }
    }
    /**
     * Null means the kind has no header. Kinds that need a titled header override this, and the
     * value is set when the object or instance is created.
     */
    open val headerConfig: BottomSheetHeaderConfig? = null
}
