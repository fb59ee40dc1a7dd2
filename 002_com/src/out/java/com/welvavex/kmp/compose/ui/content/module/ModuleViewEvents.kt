/*
 * Defines the events a module screen sends to its handler, covering search, barcode scans, tabs,
 * sort and filter, saved queries, folders and files, bottom sheets, sync and per-item actions.
 * Because the base class is sealed, a `when` over these events can be checked for exhaustiveness,
 * so adding a subtype forces each such `when` to handle it. Several events carry callbacks
 * (`executeSearchOnChange`, `onNavigateForResult`, `onQuickActionClick`, `completion`) that let
 * the handler report results back to the caller instead of returning them.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.FeatureItem
import com.welvavex.data.model.File
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.ebuildersync.EBuilderConfigRepository
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.DrillDownNavTitle
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.FileAction
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Payload-free events are data objects, so each is one shared instance; the plain classes further
 * down compare by identity, so two of their instances with equal fields are still unequal.
 */
sealed class ModuleViewEvents {

    data object ActivityTypePickerEvent : ModuleViewEvents()
    data object OpenSearchViewEvent : ModuleViewEvents()
    data object CloseSearchViewEvent : ModuleViewEvents()
    /**
     * `isTabChangeFlow` defaults to false, so callers for ordinary typing pass only the text and
     * `drillDownNavTitleCount`, which has no default and must always be supplied.
     */
    data class OnSearchTextChangedEvent(val searchText: String, val isTabChangeFlow: Boolean = false, val drillDownNavTitleCount: Int) : ModuleViewEvents()
    data class OnSearchIMEActionEvent(val searchText: String) : ModuleViewEvents()
    /**
     * Unlike the text search event, this one carries the full list of drill-down titles rather
     * than just their count.
     */
    data class OnBarcodeValueReceivedEvent(val value: String, val isTabChangeFlow: Boolean = false, val drillDownNavTitles: List<DrillDownNavTitle>) : ModuleViewEvents()
    data class OnBarcodeScanClickedEvent(val barcodeAction: BarcodeAction) : ModuleViewEvents()
    data object OpenAssetItemListBottomSheet : ModuleViewEvents()
    /**
     * As a data class it includes the lambda in `equals`, so two events for the same tab and query
     * map built with different lambda instances compare unequal.
     */
    data class TabSelectedEvent(
        val displayGroupsDisplayItem: DisplayGroupsDisplayItem,
        val assetQueryResult: Map<String, List<FeatureItem>>,
        val executeSearchOnChange: () -> Unit
    ) : ModuleViewEvents()
    data object OverflowClickEvent: ModuleViewEvents()
    data object FabClickEvent: ModuleViewEvents()
    data class OnCreateDomainItemWithFeaturesEvent(val classificationId: String, val selectedFeatures: List<FeatureItem>) : ModuleViewEvents()
    data object SortByChipEvent: ModuleViewEvents()
    data class OnSortAppliedEvent(val updatedSortListState: List<SortOptionsListState>) : ModuleViewEvents()
    data object AllFiltersIconEvent: ModuleViewEvents()
    data class OnFilterAppliedEvent(val updatedAllFiltersState: List<FilterOption>) : ModuleViewEvents()
    data object CloseBottomSheet: ModuleViewEvents()
    data object CloseModuleSplitContent: ModuleViewEvents()
    class ViewOnMapEvent(val domainItemId: Long): ModuleViewEvents()
    /**
     * Has no fields, yet being a class rather than an object, each construction yields a distinct
     * instance.
     */
    class View3dModelsEvent() : ModuleViewEvents()
    /**
     * `retainState` defaults to false, so a bare selection passes only the item id.
     */
    class DomainItemListSelectEvent(val domainItemId: Long, val retainState: Boolean = false) : ModuleViewEvents()
    class ActivityTypeSelectedEvent(val activityType: ActivityTypeDisplayItem) : ModuleViewEvents()
    /**
     * `onNavigateForResult` is a suspend function, so the handler can only invoke it from a
     * coroutine; it takes a String and returns an untyped result.
     */
    class AddActivityTypeSelectedEvent(
        val activityType: ActivityTypeDisplayItem,
        val onNavigateForResult: suspend (String) -> Any?
    ) : ModuleViewEvents()
    data object QueryChipClickEvent : ModuleViewEvents()
    data class OnDownloadSavedQueryEvent(val queryState: QueryState) : ModuleViewEvents()
    data class OnApplySavedQueryEvent(val selectedQuery: QueryState) : ModuleViewEvents()
    data object OnManageQueryEvent : ModuleViewEvents()
    /**
     * Carries a non-null list, while `OnClearWorkActivitiesEvent` below accepts null, so null
     * there is a separate case from an empty list.
     */
    data class showClearActivitiesDialog(val queriesIdsToBeCleared: List<Long>) : ModuleViewEvents()
    data class OnClearWorkActivitiesEvent(val queriesIdsToBeCleared: List<Long>?) : ModuleViewEvents()

    /**
     * Identifies the tab by index alone, unlike `TabSelectedEvent`, which carries the tab item,
     * query results and a callback.
     */
    data class TabSelected(val selectedIndex: Int) : ModuleViewEvents()
    data class OpenFolder(val folderId: String) : ModuleViewEvents()
    data class OpenFile(val file: File) : ModuleViewEvents()
    data object GoUpOneFolder : ModuleViewEvents()
    data class FileOptionsMenuClicked(val file: File) : ModuleViewEvents()
    data class FileOptionsItemClicked(val action: FileAction) : ModuleViewEvents()
    data class DocumentsSearchChanged(val search: String) : ModuleViewEvents()

    data class ShowBottomSheet(val bottomSheetContent: BottomSheetContent) : ModuleViewEvents()

    data class SetModuleSplitContent(val content: ModuleSplitContent) : ModuleViewEvents()


    class OverflowItemClickEvent(val clickedItemId: Int) : ModuleViewEvents()
    data object SyncCancelled: ModuleViewEvents()
    data class DocumentUploadAction(val fileAction: DocumentAddAction) : ModuleViewEvents()

    data object DismissLockedFolderDialog : ModuleViewEvents()
    data object DismissSnackbar: ModuleViewEvents()
    data object LockedFolderTapped : ModuleViewEvents()
    /**
     * The default message is resolved through `text(...)` each time a prompt is built without one,
     * so `ShowPrompt(false)` needs no message argument.
     */
    class ShowPrompt(
        val show: Boolean,
        val message: String = text(SharedRes.strings.empty_string),
        val isError: Boolean = false
    ) : ModuleViewEvents()

    data class UploadDocument(val filePath: String, val fileName: String, val extension: String): ModuleViewEvents()
    data class UploadMultipleDocuments(val documentsInfo: List<DocumentInfo>): ModuleViewEvents()
    data class OnSyncEvent(val displayItem: DomainItemListDisplayItem) : ModuleViewEvents()
    data class OnDrivingDirectionsEvent(val domainItemId: Long) : ModuleViewEvents()
    /**
     * `domainItemId` may be omitted and defaults to null, but `onQuickActionClick` has no default,
     * so callers must pass it explicitly even when it is null.
     */
    data class OnCreateRelatedActivityEvent(
        val domainItemId: Long? = null,
        val classificationId: String,
        val showCreatableClassificationSheet: Boolean,
        val onQuickActionClick: ((QuickActionItems) -> Unit)?,
    ) : ModuleViewEvents()
    /**
     * Only `columnName` is required; the parent item id defaults to null.
     */
    data class OnAddChildDomainItemEvent(
        val columnName: String,
        val domainItemId: Long? = null,
    ) : ModuleViewEvents()
    data class OnAdvanceLocateEvent(val domainItemId: Long) : ModuleViewEvents()
    data class OnDiscardDraftEvent(val domainItemId: Long) : ModuleViewEvents()
    /**
     * Pairs the search filter with the current text so the handler can page further results for
     * that exact query.
     */
    data class LoadMoreDomainItems(val searchInFilter: EBuilderConfigRepository.SearchInFilter, val searchText: String) : ModuleViewEvents()
    /**
     * The handler reports the outcome through `completion` with a Boolean rather than by a return
     * value.
     */
    data class OnDemandFilterOptionSelectedEvent(val filterOption: EBuilderConfigRepository.SearchInFilter, val completion: (Boolean) -> Unit) : ModuleViewEvents()
    data class ToggleFilterRequiresConnectionDialog(val show: Boolean) : ModuleViewEvents()
    data class ChangeFileDescription(val file: File, val newDescription: String) : ModuleViewEvents()
    data class ChangeFileName(val file: File, val newName: String) : ModuleViewEvents()
    data class OnDuplicate(val domainItemId: Long) : ModuleViewEvents()
    data class LoadDomainItemLocation(val domainItemId: Long) : ModuleViewEvents()
    /**
     * Paired with the cancel event below; both identify the activity type by the same display
     * item.
     */
    data class DownloadAllInstancesDetailsOfType(val activityTypeDisplayItem: ActivityTypeDisplayItem) : ModuleViewEvents()
    data class CancelDownloadAllInstancesDetailsOfType(val activityTypeDisplayItem: ActivityTypeDisplayItem) : ModuleViewEvents()
}
