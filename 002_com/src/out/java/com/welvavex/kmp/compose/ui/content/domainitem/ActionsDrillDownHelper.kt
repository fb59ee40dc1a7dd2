/*
 * Creates domain items from workflow actions and related-activity requests by choosing between
 * creating directly, showing a type-selection dialog, or asking whether to continue with an asset.
 * handleWorkFlowActionEvent loads the item, records its parent and child in an extraArgs map, then
 * showDialogOptionsForAction either creates at once or suspends until the user picks a type or
 * dismisses. Dialog states and drill-down history go out through the dialog delegate. The user's
 * answers come back through handleDialogActions, which sends the asset confirmation's positive and
 * negative answers to onContinueWithAsset or onContinueWithoutAsset.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.DatabaseUtil
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.toDomainItemData
import com.welvavex.data.repository.workflow.DomainItemTypeData
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.cityworkssync.cases.CaseConfigurations
import com.welvavex.data.sync.cityworkssync.servicerequests.ServiceRequestConfigurations
import com.welvavex.di.DbClient
import com.welvavex.di.injectDB
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.work.WorkDatabase
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Combines the create-item helper, dialog delegate and repositories; as a DbClient it can obtain
 * the work database through injectDB.
 */
class ActionsDrillDownHelper(
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val workflowRepository: WorkflowRepositoryInterface
) : DbClient {

    /**
     * Injected lazily through the delegate and read only by handleWorkFlowActionEvent to look up
     * the acting item by internal id.
     */
    private val workDatabase: WorkDatabase by injectDB()
    /**
     * Returns the result of creating an item, or null when nothing is created or the dialog is
     * dismissed; when a dialog is shown, the call does not return until the user responds.
     */
    private suspend fun showDialogOptionsForAction(
        actionDomainItemTypes: List<DomainItemTypeData>,
        defaultClassificationId: String?,
        childDomainItemDisplayItems: List<DomainItemDisplayItem>?,
        extraArgs: MutableMap<ExtraArgKey, Any?>,
        onNavigateForResult: suspend (String) -> DomainItemResult?
    ): DomainItemResult? {
        val hasSingleType = actionDomainItemTypes.size == 1
        // The classification comes from the first action type and falls back to
        // defaultClassificationId when the list is empty or that type has no classification.
        val classificationId: String? = actionDomainItemTypes.firstOrNull()
            ?.domainItemClassificationId ?: defaultClassificationId
        val isServiceRequest = classificationId == ServiceRequestConfigurations.serviceRequestClassificationId
        val isCases = classificationId == CaseConfigurations.caseClassificationId


        // First check if we have only one domain item type and it's not a service request
        // If we have only one domain item type and it's not a service request, we can bypass the dialog selection
        // and create a new domain item with the single type
        if (hasSingleType && (!isServiceRequest && !isCases)) {
            // The single type's id stands in for the user's selection, tagged as coming from the
            // filtered type list.
            return showCreateDomainItem(
                DialogTag.FILTERED_DOMAIN_ITEM_TYPES,
                actionDomainItemTypes.first().id,
                extraArgs,
                onNavigateForResult = onNavigateForResult
            )
        }

        // If we have multiple domain item types or it's a service request, we show the dialog options
        // so the user can select the type of domain item they want to create
        val dialogState = createDomainItemHelper.createDomainItemTypeDialogState(
            domainItemTypes = actionDomainItemTypes,
            classificationId = classificationId
        )
        // If we have a single domain item type and it's a service request, we show the dialog options
        // so the user can select the type of domain item they want to create
        return suspendCoroutine { cont ->
            info("ActionsDrillDownHelper.suspendCoroutine")
            // The click callback is not suspending, so creation is launched in the scope it
            // supplies and its result resumes the waiting coroutine; the extraArgs used there is
            // the callback's own argument, not the outer map.
            val updatedDialogState = dialogState.copy(
                extraArgs = extraArgs.takeIf { it.isNotEmpty() },
                onItemClick = { item, extraArgs, scope ->
                    scope.launch {
                        cont.resume(
                            showCreateDomainItem(
                                tag = dialogState.tag,
                                selectedItemId = item?.itemId,
                                extraArgs = extraArgs,
                                onNavigateForResult = onNavigateForResult
                            )
                        )
                    }
                },
                onDismiss = {
                    cont.resume(null)
                }
            )
            // The dialog is published before the classification id and hierarchy are added to
            // extraArgs below.
            dialogDelegate.updateDialogState(updatedDialogState)
            // Add to drill down history if it is parent for creating domain item
            if (classificationId != null) {
                extraArgs[ExtraArgKey.CLASSIFICATION_ID] = classificationId
                extraArgs[ExtraArgKey.CREATE_DOMAIN_ITEM_HIERARCHY] =
                    createDomainItemHelper.getGroupDomainItemHierarchy(classificationId)

                // With no listed types, history starts from a hierarchy state rooted at "0"
                // (dropped if the helper returns null); otherwise it drills down from the first
                // listed item's id.
                val drillState = if (dialogState.listContent.isNullOrEmpty()) {
                    listOfNotNull(
                        createDomainItemHelper.createDomainItemHierarchyDialogState(
                            "0",
                            extraArgs
                        )
                    )
                } else {
                    val itemId = dialogState.listContent?.get(0)?.itemId
                    createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(
                        itemId,
                        extraArgs
                    )
                }
                // Records the drill-down path so the dialog can step back through the type
                // hierarchy.
                dialogDelegate.updateDrillDownHistory(drillState)
            }
        }
    }

    /**
     * Entry point for list selections made outside the suspending flow; creation runs in the
     * caller's scope and its result is discarded.
     */
    fun onDialogListItemSelected(
        dialogState: DialogState,
        selectedItemId: String?,
        extraArgs: MutableMap<ExtraArgKey, Any?>?,
        onNavigateForResult: suspend (String) -> DomainItemResult?,
        scope: CoroutineScope
    ) {
        scope.launch {
            showCreateDomainItem(
                tag = dialogState.tag,
                selectedItemId = selectedItemId,
                extraArgs = extraArgs,
                onNavigateForResult = onNavigateForResult
            )
        }
    }

    private suspend fun showCreateDomainItem(
        tag: DialogTag?,
        selectedItemId: String?,
        extraArgs: MutableMap<ExtraArgKey, Any?>?,
        onNavigateForResult: suspend (String) -> DomainItemResult?
    ): DomainItemResult? {
        // Returns null without calling the delegate when no item was selected or the helper builds
        // no model; otherwise the delegate takes the model and may navigate to get a result.
        val model = selectedItemId?.let {
            createDomainItemHelper.getUpdatedCreateDomainItemModel(tag, it, extraArgs)
        } ?: return null
        return dialogDelegate.updateOnItemSelected(model, onNavigateForResult)
    }

    /**
     * Builds a creation model for the classification and the item's internal id, and opens its
     * dialog; nothing is shown if the model or its dialog state is null.
     */
    suspend fun onContinueWithoutAsset(
        classificationId: String?,
        domainItemInternalId: Long?
    ) {
        val model =
            createDomainItemHelper.getCreateDomainItemModel(classificationId, domainItemInternalId)
        model?.dialogState?.let { dialogDelegate.initDialogState(it) }
    }

    /**
     * Answers a positive response to the asset confirmation by listing the item types allowed for
     * the classification and the carried child items, then opening that type dialog.
     */
    private fun onContinueWithAsset(
        dialogState: DialogState,
        domainItemData: DomainItemData?
    ) {
        // The classification and child items are read back from the confirmation dialog's
        // extraArgs; elements that are not DomainItemDisplayItem are dropped by filterIsInstance.
        val classificationId = dialogState.extraArgs?.get(ExtraArgKey.CLASSIFICATION_ID) as? String
        val childDomainItemDisplayItems =
            (dialogState.extraArgs?.get(ExtraArgKey.CHILD_DOMAIN_ITEMS) as? List<*>)?.filterIsInstance<DomainItemDisplayItem>()
        val domainItemTypes =
            workflowRepository.getDomainItemTypesByClassificationAndChildItems(
                classificationId,
                childDomainItemDisplayItems
            )
        // The parent id becomes -1L when no item data was passed, and the child list defaults to
        // empty, so the map holds no nulls.
        val extraArgs = mutableMapOf<ExtraArgKey, Any>(
            ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID to (domainItemData?.internalid ?: -1L),
            ExtraArgKey.CHILD_DOMAIN_ITEMS to (childDomainItemDisplayItems
                ?: emptyList<DomainItemDisplayItem>())
        )
        val updatedDialogState = createDomainItemHelper.createDomainItemTypeDialogState(
            domainItemTypes = domainItemTypes,
            classificationId = classificationId
        ).copy(
            extraArgs = extraArgs
        )
        // Update the dialog state with the new drill down state
        dialogDelegate.updateDialogState(updatedDialogState)
        // Add to drill down history if it is parent for creating domain item
        if (classificationId != null) {
            // As in showDialogOptionsForAction, these entries are added after the type dialog has
            // been published.
            extraArgs[ExtraArgKey.CLASSIFICATION_ID] = classificationId
            extraArgs[ExtraArgKey.CREATE_DOMAIN_ITEM_HIERARCHY] =
                createDomainItemHelper.getGroupDomainItemHierarchy(classificationId)
            // Branch choice depends on the confirmation dialog's list content, not on the new type
            // dialog's.
            val drillState = if (dialogState.listContent.isNullOrEmpty()) {
                listOfNotNull(
                    createDomainItemHelper.createDomainItemHierarchyDialogState(
                        "0",
                        extraArgs
                    )
                )
            } else {
                val itemId = dialogState.listContent?.get(0)?.itemId
                createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(
                    itemId,
                    extraArgs
                )
            }
            dialogDelegate.updateDrillDownHistory(drillState)
        }
    }

    /**
     * Routes a user's response to a dialog inside the view model's scope, so the suspending
     * continue-without-asset path can run.
     */
    fun handleDialogActions(
        dialogState: DialogState,
        viewModelScope: CoroutineScope,
        domainItemData: DomainItemData?
    ) {
        viewModelScope.launch {
            when (dialogState.performedAction) {
                // A positive answer on the asset confirmation continues with the asset; on any
                // other dialog it closes the dialog.
                DialogAction.POSITIVE -> {
                    when (dialogState.tag) {
                        DialogTag.CONFIRM_WITH_OR_WITHOUT_ASSET -> {
                            onContinueWithAsset(dialogState, domainItemData)
                        }

                        else -> {
                            dialogDelegate.updateDialogState(null)
                        }
                    }
                }

                // A negative answer on the asset confirmation creates without the asset, using the
                // classification the dialog carried; on other dialogs it closes the dialog.
                DialogAction.NEGATIVE -> {
                    when (dialogState.tag) {
                        DialogTag.CONFIRM_WITH_OR_WITHOUT_ASSET -> {
                            val classificationId =
                                dialogState.extraArgs?.get(ExtraArgKey.CLASSIFICATION_ID) as? String
                            onContinueWithoutAsset(
                                classificationId = classificationId,
                                domainItemInternalId = domainItemData?.internalid
                            )
                        }

                        else -> {
                            dialogDelegate.updateDialogState(null)
                        }
                    }
                }

                // Neutral always closes the dialog, whatever its tag.
                DialogAction.NEUTRAL -> {
                    dialogDelegate.updateDialogState(null)
                }

                else -> dialogDelegate.handleDialogActions(dialogState)
            }
        }
    }

    /**
     * Starts creation from a workflow action on an existing item and returns what the creation
     * flow yields.
     */
    suspend fun handleWorkFlowActionEvent(
        actionDomainItemTypes: List<DomainItemTypeData>,
        domainItemId: Long,
        defaultClassificationId: String?,
        onNavigateForResult: suspend (String) -> DomainItemResult?
    ): DomainItemResult? {
        val extraArgs = mutableMapOf<ExtraArgKey, Any?>()
        // Reads the acting item directly from the work database by internal id and converts the
        // row to domain item data.
        val domainItemData =
            DatabaseUtil.safeExecuteAsOneOrNull(workDatabase.domainItemQueries.findByInternalId(domainItemId))
                ?.toDomainItemData()

        // An unknown id yields null before any dialog is shown.
        if (domainItemData == null) return null
        // The parent id is the item's own parent when one exists, else the item itself; e.g. item
        // 42 under parent 7 records 7, while a top-level item 42 records 42.
        domainItemRepository.getParentDomainItem(domainItemData.internalid)?.let {
            extraArgs[ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID] = it.internalid
        } ?: run {
            extraArgs[ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID] = domainItemData.internalid
        }
        // The acting item is carried as the only child so later steps can tie the new item to it.
        extraArgs[ExtraArgKey.CHILD_DOMAIN_ITEMS] = listOf(DomainItemDisplayItem(domainItemData))
        return showDialogOptionsForAction(
            actionDomainItemTypes = actionDomainItemTypes,
            defaultClassificationId = defaultClassificationId,
            childDomainItemDisplayItems = listOf(DomainItemDisplayItem(domainItemData)),
            extraArgs = extraArgs,
            onNavigateForResult = onNavigateForResult
        )
    }

    /**
     * Starts creating an activity related to an item through the named related-attribute column,
     * asking about assets only in some cases.
     */
    suspend fun handleCreateRelatedActivityFlow(
        relatedAttributeColumnName: String,
        domainItemInternalId: Long
    ) {
        // Does nothing when the item cannot be found.
        val domainItem = domainItemRepository.getDomainItem(domainItemInternalId)?.domainItem
        domainItem?.let { domainItemData ->
            val childDomainItemList =
                domainItemRepository.findAssociatedAssets(domainItemData.internalid)
            val classificationId =
                createDomainItemHelper.getClassificationIdByColumnName(relatedAttributeColumnName)

            // With no associated assets there is nothing to ask about, so creation proceeds
            // without an asset.
            if (childDomainItemList.isEmpty()) {
                onContinueWithoutAsset(
                    classificationId,
                    domainItemInternalId = domainItemData.internalid
                )
                return
            }

            // Built before the branch below, even though that branch may not use it.
            val dialogState = createDomainItemHelper.createRelatedDomainItemDialogState(
                columnName = relatedAttributeColumnName,
                domainItemInternalId = domainItemData.internalid,
                childDomainItemDisplayData = childDomainItemList
            )

            // The confirmation is shown only for exactly one asset or the "cw_workorders" column;
            // e.g. three assets on any other column go straight to creation without an asset.
            if (childDomainItemList.size == 1 || relatedAttributeColumnName == "cw_workorders") {
                dialogDelegate.updateDialogState(dialogState)
            } else {
                onContinueWithoutAsset(
                    classificationId = classificationId,
                    domainItemInternalId = domainItemData.internalid
                )
            }
        }
    }
}
