/*
 * Defines the closed set of events that the module view can emit, as one sealed hierarchy, so a
 * `when` over `ModuleViewEvents` can be checked for exhaustiveness. Events without state are `data
 * object` singletons. Events with payloads are mostly data classes with value equality. Some are
 * plain classes, which compare by identity and have no `copy`. Several events carry callbacks
 * (navigation, URI opening, completion, search re-run). These let whoever receives the event
 * report results back to the caller that created it, instead of returning values through the event
 * type.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.FeatureItem
import com.welvavex.data.model.File
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.ebuildersync.EBuilderConfigRepository
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.DrillDownNavTitle
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.FileAction
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/*
* ModuleViewEvents
*
* the set of events of the module view.
*/
sealed class ModuleViewEvents {
    /**
     * Pairs the text with a `SnackbarType`, so one event carries both what to show and how to
     * style it. Two instances with equal text and type are equal.
     */
    data class ShowSnackBarMessage(val message: String, val snackBarType: SnackbarType) :
        ModuleViewEvents()

    data object ActivityTypePickerEvent: ModuleViewEvents()
    data object OpenSearchViewEvent : ModuleViewEvents()
    data object CloseSearchViewEvent : ModuleViewEvents()
    /**
     * `isTabChangeFlow` has a default but sits before the required `drillDownNavTitleCount`. A
     * caller that omits it must therefore pass `drillDownNavTitleCount` by name. This event
     * carries only a count of drill-down titles, whereas the barcode event below carries the list
     * itself.
     */
    data class OnSearchTextChangedEvent(
        val searchText: String,
        val isTabChangeFlow: Boolean = false,
        val drillDownNavTitleCount: Int,
    ) : ModuleViewEvents()

    data class OnSearchIMEActionEvent(val searchText: String) : ModuleViewEvents()
    /**
     * As with the search-text event, omitting `isTabChangeFlow` forces `drillDownNavTitles` to be
     * passed by name. The titles travel as a full `List<DrillDownNavTitle>`, not a count.
     */
    data class OnBarcodeValueReceivedEvent(
        val value: String,
        val isTabChangeFlow: Boolean = false,
        val drillDownNavTitles: List<DrillDownNavTitle>
    ) : ModuleViewEvents()

    data class OnBarcodeScanClickedEvent(val barcodeAction: BarcodeAction) : ModuleViewEvents()
    data object OpenAssetItemListBottomSheet : ModuleViewEvents()
    /**
     * Carries the chosen tab, the current query results keyed by string, and a callback to re-run
     * the search. Data-class equality includes the lambda, which for lambdas is identity. Two
     * events with equal tab and results but separately created callbacks are therefore not equal.
     */
    data class TabSelectedEvent(
        val displayGroupsDisplayItem: DisplayGroupsDisplayItem,
        val assetQueryResult: Map<String, List<FeatureItem>>,
        val executeSearchOnChange: () -> Unit,
    ) : ModuleViewEvents()

    data object OverflowClickEvent : ModuleViewEvents()
    data object FabClickEvent : ModuleViewEvents()
    /**
     * Bundles a classification id with the features the user picked. An empty `selectedFeatures`
     * list is representable, since the type does not prevent it.
     */
    data class OnCreateDomainItemWithFeaturesEvent(
        val classificationId: String,
        val selectedFeatures: List<FeatureItem>
    ) : ModuleViewEvents()

    data object SortByChipEvent : ModuleViewEvents()
    data class OnSortAppliedEvent(val updatedSortListState: List<SortOptionsListState>) :
        ModuleViewEvents()

    data object AllFiltersIconEvent : ModuleViewEvents()
    data class OnFilterAppliedEvent(val updatedAllFiltersState: List<FilterOption>) :
        ModuleViewEvents()

    data object CloseBottomSheet : ModuleViewEvents()
    data object CloseModuleSplitContent : ModuleViewEvents()
    /**
     * A plain class, so instances compare by identity and have no `copy` or destructuring. All
     * three fields are nullable, so a receiver must handle any combination of a missing id,
     * feature or map mode.
     */
    class ViewOnMapEvent(
        val domainItemId: Long?,
        val featureItem: FeatureItem?,
        val mapMode: MapMode?,
    ) : ModuleViewEvents()

    /**
     * Holds no state but is a class rather than a `data object`. Each construction yields a
     * distinct instance, and no two are equal.
     */
    class View3dModelsEvent : ModuleViewEvents()
    class CaseDomainItemListSelectEvent(val domainItemId: Long) : ModuleViewEvents()
    /**
     * `retainState` defaults to false, so a plain selection by id does not ask to keep state
     * unless the caller sets it.
     */
    class DomainItemListSelectEvent(
        val domainItemId: Long,
        val retainState: Boolean = false
    ) : ModuleViewEvents()

    class ActivityTypeSelectedEvent(val activityType: ActivityTypeDisplayItem) : ModuleViewEvents()

    /**
     * `onNavigateForResult` is a suspend function. It can only be invoked from a coroutine or
     * another suspend function. It takes a string and yields an untyped, possibly null result.
     */
    class AddActivityTypeSelectedEvent(
        val activityType: ActivityTypeDisplayItem,
        val onNavigateForResult: suspend (String) -> Any?,
    ) : ModuleViewEvents()

    data object QueryChipClickEvent : ModuleViewEvents()
    data class OnDownloadSavedQueryEvent(val queryState: QueryState) : ModuleViewEvents()

    /**
     * Used to apply a saved query
     *
     * @property selectedQuery The [QueryState] of the applied query
     */
    data class OnApplySavedQueryEvent(val selectedQuery: QueryState) : ModuleViewEvents()

    /**
     * Used to query GIS features and apply a saved query
     *
     * @property selectedQuery The [QueryState] of the applied GIS query
     */
    data class OnQueryGisFeaturesAndApplySavedQueryEvent(val selectedQuery: QueryState) :
        ModuleViewEvents()

    data object ResetToDefaultQueryEvent : ModuleViewEvents()
    data object OnManageQueryEvent : ModuleViewEvents()
    /**
     * Carries a non-null list of query ids for the dialog. The clear event below accepts a
     * nullable list, so null must be handled there as a separate case from an empty list.
     */
    data class showClearActivitiesDialog(val queriesIdsToBeCleared: List<Long>) : ModuleViewEvents()
    data class OnClearWorkActivitiesEvent(val queriesIdsToBeCleared: List<Long>?) :
        ModuleViewEvents()

    data class TabSelected(val selectedIndex: Int) : ModuleViewEvents()
    data class OpenFolder(val folderId: String) : ModuleViewEvents()
    data class OpenFile(val file: File) : ModuleViewEvents()
    data object GoUpOneFolder : ModuleViewEvents()
    data class FileOptionsMenuClicked(val file: File) : ModuleViewEvents()
    data class FileOptionsItemClicked(val action: FileAction) : ModuleViewEvents()
    data class DocumentsSearchChanged(val search: String) : ModuleViewEvents()
    data class ShowBottomSheet(val bottomSheetContent: BottomSheetContent) : ModuleViewEvents()
    data class SetModuleSplitContent(val content: ModuleSplitContent) : ModuleViewEvents()
    /**
     * A plain class keyed by an integer item id. Equality is by identity, so two clicks on the
     * same item are distinct events.
     */
    class OverflowItemClickEvent(val clickedItemId: Int) : ModuleViewEvents()
    data object SyncCancelled : ModuleViewEvents()
    data class DocumentUploadAction(val fileAction: DocumentAddAction) : ModuleViewEvents()
    data object DismissLockedFolderDialog : ModuleViewEvents()

    data object DismissSnackbar : ModuleViewEvents()

    data object LockedFolderTapped : ModuleViewEvents()

    /**
     * When `message` is omitted, its default is read from shared string resources through `text()`
     * each time an instance is built. `isError` defaults to false, so an omitted flag means a
     * non-error prompt.
     */
    class ShowPrompt(
        val show: Boolean,
        val message: String = SharedRes.strings.empty_string.text(),
        val isError: Boolean = false,
    ) : ModuleViewEvents()

    /**
     * Path, name and extension are passed as three separate strings. Multiple uploads below use
     * `DocumentInfo` entries instead.
     */
    data class UploadDocument(
        val filePath: String,
        val fileName: String,
        val extension: String
    ) : ModuleViewEvents()

    data class UploadMultipleDocuments(val documentsInfo: List<DocumentInfo>) : ModuleViewEvents()
    data class OnSyncEvent(val displayItem: DomainItemListDisplayItem) : ModuleViewEvents()
    data class OnDrivingDirectionsEvent(val domainItemId: Long) : ModuleViewEvents()
    data class OnAssetCreateActivityEvent(
        val featureItem: FeatureItem,
    ) : ModuleViewEvents()

    data class OnAssetDrivingDirectionsEvent(val mapGeometry: String?) : ModuleViewEvents()
    /**
     * `onNavigate` receives the feature item id as a `String`, which lets the receiver trigger
     * navigation to a detail view without holding navigation itself.
     */
    data class OnViewAssetDetailEvent(
        val featureItem: FeatureItem,
        val onNavigate: (featureItemId: String) -> Unit,
    ) : ModuleViewEvents()

    /**
     * `domainItemId` defaults to null, but `onQuickActionClick` has no default. It must always be
     * passed, even as null, and a receiver must null-check it before invoking it.
     */
    data class OnCreateRelatedActivityEvent(
        val domainItemId: Long? = null,
        val classificationId: String,
        val showCreatableClassificationSheet: Boolean,
        val onQuickActionClick: ((QuickActionItems) -> Unit)?
    ) : ModuleViewEvents()

    /**
     * `columnName` is required while `domainItemId` defaults to null, so a child can be requested
     * without a parent id.
     */
    data class OnAddChildDomainItemEvent(
        val columnName: String,
        val domainItemId: Long? = null
    ) : ModuleViewEvents()

    data class OnAdvanceLocateEvent(val domainItemId: Long) : ModuleViewEvents()
    /**
     * Identifies the asset by a string feature id rather than a `Long` domain item id. The
     * geometry string may be null.
     */
    data class OnGisAssetAdvanceLocateEvent(
        val featureId: String,
        val mapGeometry: String?
    ) : ModuleViewEvents()

    /**
     * A plain class whose `openUriHandler` takes a single string. The receiver builds that string
     * from the feature id and layer name and hands it back for opening.
     */
    class OpenGisAssetInWebAppEvent(
        val featureId: String,
        val mapLayerName: String,
        val openUriHandler: (String) -> Unit,
    ) : ModuleViewEvents()

    data class OnDiscardDraftEvent(val domainItemId: Long) : ModuleViewEvents()

    /**
     * Requests loading more domain items.
     */
    data class LoadMoreDomainItems(
        val searchInFilter: EBuilderConfigRepository.SearchInFilter,
        val searchText: String,
    ) : ModuleViewEvents()

    /**
     * Fired when an on-demand filter option is selected; [completion] receives the result.
     */
    data class OnDemandFilterOptionSelectedEvent(
        val filterOption: EBuilderConfigRepository.SearchInFilter,
        val completion: (Boolean) -> Unit,
    ) : ModuleViewEvents()

    /**
     * Event to toggle the visibility of the filter-requires-connection dialog.
     */
    data class ToggleFilterRequiresConnectionDialog(val show: Boolean) : ModuleViewEvents()

    data class ChangeFileDescription(
        val file: File,
        val newDescription: String,
    ) : ModuleViewEvents()

    data class ChangeFileName(
        val file: File,
        val newName: String,
    ) : ModuleViewEvents()

    /**
     * Carries the title along with the id, so the receiver has both without a separate lookup.
     */
    data class OnDuplicate(val domainItemId: Long, val title: String) : ModuleViewEvents()
    data class LoadDomainItemLocation(val domainItemId: Long) : ModuleViewEvents()
    /**
     * Starting and cancelling a download-all both identify the target by the same
     * `ActivityTypeDisplayItem`. A cancel can therefore be matched to its start by that value.
     */
    data class DownloadAllInstancesDetailsOfType(
        val activityTypeDisplayItem: ActivityTypeDisplayItem,
    ) : ModuleViewEvents()

    data class CancelDownloadAllInstancesDetailsOfType(
        val activityTypeDisplayItem: ActivityTypeDisplayItem,
    ) : ModuleViewEvents()

    /** The dialog shown while work activities are cleared was closed. */
    data object OnClearWorkActivitiesCompleteDialogDismissed : ModuleViewEvents()

    /** A scanned value is to be looked up as an asset (paired with the value in the scan flow). */
    data object ViewAssetDetails : ModuleViewEvents()

    /**
     * Opening in web and going back carry no payload, so single `data object` instances suffice.
     */
    data object OnOpenInWeb : ModuleViewEvents()
    data object OnBack : ModuleViewEvents()
}
