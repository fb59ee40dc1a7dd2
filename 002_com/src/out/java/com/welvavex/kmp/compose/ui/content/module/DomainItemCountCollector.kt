/*
 * Applies each emitted list of per-classification item counts to the module's UI state. For each
 * emission it reloads classifications, builds activity type display items and derives create
 * actions from them, updates the selected query chip count, rebuilds the query list while keeping
 * downloads in progress, then updates the top bar. All writes go through the view model's state
 * holders, and later steps read what earlier steps wrote, such as the query list replaced before
 * it is merged.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.DomainItemCount
import com.welvavex.data.repository.domainitem.DownloadStatus
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.ui.content.module.ui.TobBarTab
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref
import tables.domain.DomainItemClassification

	/**
	 * The ref's element is read on every emission, so a map set later is picked up by the next
	 * emission.
	 */
	internal	class	DomainItemCountCollector(	private	val	 classificationDomainItemTypeIdsMap	:	Ref.ObjectRef<Map	<String	,	List<String>	>?>, private	val	viewModel	:	ModuleViewModel)	:	FlowCollector<List<DomainItemCount>>	{
  override	suspend	fun	emit(domainItemCountByClassification	:	List<DomainItemCount>)	{
      // When the ref holds null, the classifications list passed below is null as well.
      val	classificationIds	=	classificationDomainItemTypeIdsMap.element?.keys
      
      // Clearing first means the lookups below do not reuse entries cached before this emission.
      viewModel.configCacheInterface.domainItemClassificationCache.clear()
      val	classifications	=	classificationIds?.map { viewModel.configCacheInterface.domainItemClassificationCache.get(it) as DomainItemClassification? }
      val	shouldShowAllActivityTypes	=	viewModel.domainItemRepository.shouldShowAllActivityTypes()
      val	showBadgeOnActivityType	=	viewModel.domainItemRepository.showBadgeOnActivityType()
      val	supportsOnDemandLoading	=	viewModel.domainItemRepository.supportsOnDemandLoading()
      val	activityTypeDisplayItems	=	viewModel.activityTypeDisplayItems(
            classifications,
            shouldShowAllActivityTypes,
            showBadgeOnActivityType,
            domainItemCountByClassification.associate { domainItemClassificationCount	->
              (domainItemClassificationCount.classificationId	?: "") to (
                domainItemClassificationCount.totalCount.toInt() to domainItemClassificationCount.syncedCount.toInt()
              )
          },
            supportsOnDemandLoading
          ).toPersistentList()
      
      viewModel._uiState.update {	state	->
        state.copy(
          activityTypeDisplayItems	=	activityTypeDisplayItems,
          createActionItems	=	(activityTypeDisplayItems.filter { it.manualCreationAllowed }
              .map	{	activityTypeDisplayItem	->
            activityTypeDisplayItem.copy(
              showBadge	=	false
            )
          }.toImmutableList())
        )
      }

      // Without a filter the chip shows the total count, otherwise the filtered list count
      if(!viewModel.filterConfigHelper.isFilterApplied()) {
        val	queryCount	=	if	(QueriesRepository.selectedQueryId == -1L) {
          // -1 means no saved query is selected. If no entry matches the current classification,
          // the count shown is 0.
          domainItemCountByClassification.find { it.classificationId == GlobalState.currentClassificationId }?.totalCount?.toString() ?: "0"
        } else	{
          // A saved query keeps the count already shown on its chip.
          viewModel._selectedQueryUiState.value.count
        }

        // If no display item matches the selected id, the current chip state is reused with the
        // new count.
        viewModel.updateSelectedQueryUiState(
          (viewModel.queriesRepository.queriesDisplayItem.find { it.queryId == QueriesRepository.selectedQueryId }
            ?: viewModel._selectedQueryUiState.value).copy(count =	queryCount)
        )
      }	else	{
        // When a filter is applied, the list state must be a DomainItemListViewState, or the cast
        // fails.
        viewModel.updateFilteredCountToQueriesChip((viewModel.listUiState.value as	DomainItemListViewState).domainItemList)
      }

      val	queriesState	= viewModel._queriesUiState.value
      // These DOWNLOADING statuses are captured before the list is replaced below, because the
      // repository's items would otherwise overwrite them.
      val	downloadingQueryDownloadStatuses	=	queriesState.queryStateList.filter { it.downloadStatus	== DownloadStatus.DOWNLOADING }
        .associate { (it.queryId) to (it.downloadStatus) }

      val	queriesList	=	viewModel.queriesRepository.queriesDisplayItem
      viewModel._queriesUiState.update {	state	->
        state.copy(
          queryStateList	=	queriesList,
        )
      }

      // A DOWNLOADED status is kept. Otherwise a status captured above wins. For example, query 5
      // that was DOWNLOADING stays so even if the repository reports a different status. Only the
      // entry matching the selected query id is marked selected.
      val	queryStateList	= viewModel._queriesUiState.value.queryStateList.map	{	queriesDisplayListItem: QueryState	->
        queriesDisplayListItem.copy(
          downloadStatus	=	if(queriesDisplayListItem.downloadStatus	==	DownloadStatus.DOWNLOADED) queriesDisplayListItem.downloadStatus	else downloadingQueryDownloadStatuses.get(queriesDisplayListItem.queryId) ?:	queriesDisplayListItem.downloadStatus,
          selected	=	queriesDisplayListItem.queryId	== viewModel._selectedQueryUiState.value.queryId
        )
      }

      viewModel._queriesUiState.update {	state	->
        state.copy(
          queryStateList	=	queryStateList
        )
    }

    viewModel._topAppBarUiState.update {	state	->
      state.copy(
        selectedActivityLabel	=	activityTypeDisplayItems.find { it.classificationId	== GlobalState.currentClassificationId }?.classificationLabel,
        tabDisplayItemList	=	viewModel.setTabDisplayItems(),
        selectedTab	=	state.selectedTab	?: TobBarTab.ACTIVITIES.id
      )
    }
    }
}
