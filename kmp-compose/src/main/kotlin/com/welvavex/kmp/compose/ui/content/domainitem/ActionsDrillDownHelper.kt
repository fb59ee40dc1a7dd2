/*
 * Drives the dialogs that lead from a workflow action or a related-activity request to creating a
 * domain item. The create-domain-item helper builds each dialog state, the dialog delegate shows
 * it, and user choices come back either through callbacks stored on the state or through
 * handleDialogActions. handleWorkFlowActionEvent loads the selected item, fills an extra-arguments
 * map with parent and child keys, and then suspends in showDialogOptionsForAction until the user
 * picks a type or cancels. A type chosen in that dialog, or through onDialogListItemSelected, ends
 * in showCreateDomainItem, which hands the updated model to the delegate and passes back the
 * navigation result.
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
import com.welvavex.kmp.util.warn
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.work.WorkDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Holds no UI state of its own: every dialog change goes through dialogDelegate, and dialog
 * content comes from createDomainItemHelper.
 */
class ActionsDrillDownHelper(
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val workflowRepository: WorkflowRepositoryInterface,
) : DbClient {

    /**
     * Injected database, read only by handleWorkFlowActionEvent to load the acted-on item by
     * internal id.
     */
    private val workDatabase: WorkDatabase by injectDB()

    private suspend fun showDialogOptionsForAction(
        actionDomainItemTypes: List<DomainItemTypeData>,
        defaultClassificationId: String?,
        childDomainItemDisplayItems: List<DomainItemDisplayItem>?,
        extraArgs: MutableMap<ExtraArgKey, Any?>,
        onNavigateForResult: (suspend (route: String) -> DomainItemResult?)
    ): DomainItemResult? {
        // The first type's classification wins over the default; for example types
        // [A(classification "x")] with default "y" give "x", and an empty list gives "y".
        val classificationId = actionDomainItemTypes.firstOrNull()?.domainItemClassificationId ?: defaultClassificationId
        // A single domain item type outside of service requests and cases goes straight to creation,
        // otherwise the type dialog is shown for the classification of the first type or the default one
        if (actionDomainItemTypes.size == 1 && (classificationId != ServiceRequestConfigurations.serviceRequestClassificationId && classificationId != CaseConfigurations.caseClassificationId)) {
            // Reached only for exactly one type whose classification is neither the service
            // request nor the case one; no dialog is shown and no suspension happens.
            return showCreateDomainItem(
                DialogTag.FILTERED_DOMAIN_ITEM_TYPES,
                actionDomainItemTypes.first().id,
                extraArgs,
                onNavigateForResult,
            )
        }

        // Use all the actionDomainItemTypes or just use the filtered ones if the classification is present
        val dialogState = createDomainItemHelper.createDomainItemTypeDialogState(
            actionDomainItemTypes,
            classificationId,
        )

        info("ActionsDrillDownHelper.suspendCoroutine")
        // The continuation is resumed by the onItemSelected or onCancelled callbacks stored on the
        // dialog state, so the caller waits here until the user acts.
        return suspendCoroutine {
            dialogDelegate.updateDialogState(
                dialogState.copy(
                    extraArgs = extraArgs.ifEmpty { mutableMapOf() },
                    onItemSelected = { item, extraArgs, scope ->
                        scope.launch {
                            info("ActionsDrillDownHelper.onSelected " + item?.itemId)
                            // A selection with no item id launches nothing that resumes, so the
                            // caller keeps waiting until another selection or a cancel.
                            if (item?.itemId != null) {
                                // extraArgs here is the map the dialog passes to the callback,
                                // which shadows the outer map of the same name.
                                val result = showCreateDomainItem(
                                    dialogState.tag,
                                    item.itemId,
                                    extraArgs,
                                    onNavigateForResult,
                                )
                                info("ActionsDrillDownHelper.resumeWith $result")
                                it.resume(result)
                            }
                        }
                    },
                    onCancelled = {
                        try {
                            info("ActionsDrillDownHelper.resumeWith onCancelled")
                            // A second resume on the same continuation throws
                            // IllegalStateException, which the catch turns into a warning instead
                            // of a crash.
                            it.resume(null)
                        } catch (ise: IllegalStateException) {
                            warn("ActionsDrillDownHelper. Multiple calls to resumeWith, this shouldn't happen. Shouldn't cause a problem but would be a good idea to investigate how this is happening.")
                        }
                    },
                ),
            )
            // These keys are added after the dialog state was built. ifEmpty returns the same map
            // when it is non-empty, so the dialog then sees them too. If the map was empty, the
            // dialog got a map of its own and never sees these keys.
            classificationId?.let {
                // Inside this let, it is the classification id, not the continuation.
                extraArgs[ExtraArgKey.CLASSIFICATION_ID] = it
                extraArgs[ExtraArgKey.CREATE_DOMAIN_ITEM_HIERARCHY] = createDomainItemHelper.getGroupDomainItemHierarchy(it)

                // With no listed types the hierarchy starts from the root id "0"; otherwise it
                // drills down from the first listed item's id.
                val drillDownDialogState = if (dialogState.listContent.isNullOrEmpty()) {
                    // A null hierarchy state becomes an empty history list rather than a list
                    // holding null.
                    createDomainItemHelper.createDomainItemHierarchyDialogState("0", extraArgs = extraArgs)?.let { listOf(it) } ?: listOf()
                } else {
                    // Since not showing single item, assume it is a domain item that we can call grandchildren on
                    createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(dialogState.listContent?.get(0)?.itemId, extraArgs = extraArgs)
                }
                dialogDelegate.updateDrillDownHistory(drillDownDialogState)
            }
        }
    }

    /**
     * Fire-and-forget variant: the creation result is discarded once the launched coroutine
     * finishes.
     */
    fun onDialogListItemSelected(
        dialogState: DialogState,
        selectedItemId: String?,
        extraArgs: MutableMap<ExtraArgKey, Any?>?,
        onNavigateForResult: (suspend (route: String) -> DomainItemResult?),
        scope: CoroutineScope,
    ) {
        scope.launch {
            showCreateDomainItem(
                dialogState.tag,
                selectedItemId,
                extraArgs,
                onNavigateForResult
            )
        }
    }

    suspend fun showCreateDomainItem(
        tag: DialogTag?,
        selectedItemId: String?,
        extraArgs: Map<ExtraArgKey, Any?>?,
        onNavigateForResult: (suspend (route: String) -> DomainItemResult?)
    ): DomainItemResult? {
        // A null selection short-circuits before the helper or delegate is called, so the result
        // is null.
        if (selectedItemId == null) return null // Nothing selected

        // The tag and extra arguments tell the helper which dialog the selection came from and the
        // context it carries.
        val actionItemResult =
            createDomainItemHelper.getUpdatedCreateDomainItemModel(tag, selectedItemId, extraArgs)
        return dialogDelegate.updateOnItemSelected(actionItemResult, onNavigateForResult)
    }

    suspend fun onContinueWithoutAsset(
        classificationId: String?,
        domainItemInternalId: Long?,
    ) {
        val createDomainItemModel =
            createDomainItemHelper.getCreateDomainItemModel(classificationId, domainItemInternalId)
        // If the helper returns no model or the model has no dialog state, nothing is shown.
        createDomainItemModel?.dialogState?.let {
            dialogDelegate.initDialogState(it)
        }
    }

    /**
     * Handles the confirm dialog's positive answer by showing the types that fit the stored
     * classification and child items.
     */
    fun onContinueWithAsset(dialogState: DialogState, domainItemData: DomainItemData?) {
        val classificationId = dialogState.extraArgs?.get(ExtraArgKey.CLASSIFICATION_ID) as? String
        // The stored value is an untyped list, so only elements that are DomainItemDisplayItem are
        // kept; a missing key gives null.
        val childDomainItems = (
            dialogState.extraArgs?.get(ExtraArgKey.CHILD_DOMAIN_ITEMS) as? List<*>
        )?.filterIsInstance<DomainItemDisplayItem>()
        val domainItemTypes = workflowRepository.getDomainItemTypesByClassificationAndChildItems(
            classificationId = classificationId,
            childDomainItems = childDomainItems,
        )
        val extraArgs = mutableMapOf<ExtraArgKey, Any?>().apply {
            // -1L stands in for the parent id when no domain item data is given.
            put(ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID, domainItemData?.internalid ?: -1L)
            put(ExtraArgKey.CHILD_DOMAIN_ITEMS, childDomainItems ?: listOf<DomainItemDisplayItem>())
        }
        // Use all the actionDomainItemTypes or just use the filtered ones if the classification is present
        val childDialogState = createDomainItemHelper.createDomainItemTypeDialogState(
            domainItemTypes,
            classificationId,
        ).copy(
            extraArgs = extraArgs,
        )
        // The state is pushed before the classification keys are added below; they go into the
        // same map object that was passed to copy.
        dialogDelegate.updateDialogState(childDialogState)
        classificationId?.let { classificationId ->
            extraArgs[ExtraArgKey.CLASSIFICATION_ID] = classificationId
            extraArgs[ExtraArgKey.CREATE_DOMAIN_ITEM_HIERARCHY] = createDomainItemHelper.getGroupDomainItemHierarchy(classificationId)

            // The drill-down choice looks at the incoming confirm dialog's list content, not at
            // childDialogState.
            val drillDownDialogState = if (dialogState.listContent.isNullOrEmpty()) {
                createDomainItemHelper.createDomainItemHierarchyDialogState("0", extraArgs = extraArgs)?.let { listOf(it) } ?: listOf()
            } else {
                // Since not showing single item, assume it is a domain item that we can call grandchildren on
                createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(dialogState.listContent?.get(0)?.itemId, extraArgs = extraArgs)
            }
            dialogDelegate.updateDrillDownHistory(drillDownDialogState)
        }
    }

    fun handleDialogActions(
        dialogState: DialogState,
        viewModelScope: CoroutineScope,
        domainItemData: DomainItemData?,
    ) {
        viewModelScope.launch {
            // Only the CONFIRM_WITH_OR_WITHOUT_ASSET tag gives POSITIVE and NEGATIVE a meaning;
            // for other tags both just close the dialog.
            when (dialogState.performedAction) {
                DialogAction.POSITIVE -> {
                    // Continue with Asset
                    if (dialogState.tag == DialogTag.CONFIRM_WITH_OR_WITHOUT_ASSET) {
                        onContinueWithAsset(dialogState, domainItemData)
                    } else {
                        dialogDelegate.updateDialogState(null)
                    }
                }

                DialogAction.NEGATIVE -> {
                    // Continue without Asset
                    if (dialogState.tag == DialogTag.CONFIRM_WITH_OR_WITHOUT_ASSET) {
                        // The classification comes back from the confirm dialog's own extra
                        // arguments, so a missing or non-String value becomes null.
                        onContinueWithoutAsset(
                            dialogState.extraArgs?.get(ExtraArgKey.CLASSIFICATION_ID) as? String,
                            domainItemData?.internalid,
                        )
                    } else {
                        dialogDelegate.updateDialogState(null)
                    }
                }

                DialogAction.NEUTRAL -> {
                    // NEUTRAL closes the dialog whatever the tag.
                    dialogDelegate.updateDialogState(null)
                }

                else -> {
                    // Any other action, including none, is passed on to the delegate unchanged.
                    dialogDelegate.handleDialogActions(dialogState)
                }
            }
        }
    }

    /**
     * Returns null when the item with domainItemId is not in the database; otherwise returns what
     * the type dialog or direct creation yields.
     */
    suspend fun handleWorkFlowActionEvent(
        actionDomainItemTypes: List<DomainItemTypeData>,
        domainItemId: Long,
        defaultClassificationId: String?,
        onNavigateForResult: (suspend (route: String) -> DomainItemResult?),
    ): DomainItemResult? {
        val extraArgs = mutableMapOf<ExtraArgKey, Any?>()
        // Zero matching rows give null here, which skips the let block and reaches the final
        // return null.
        val selectedDomainDomainItemData = DatabaseUtil.safeExecuteAsOneOrNull(
            workDatabase.domainItemQueries.findByInternalId(domainItemId)
        )?.toDomainItemData()
        selectedDomainDomainItemData?.let { domainItem ->
            domainItemRepository.getParentDomainItem(domainItem.internalid)?.let {
                extraArgs[ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID] = it.internalid
            } ?: run {
                extraArgs[ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID] = domainItem.internalid
            }

            // The map is non-empty from here on, so showDialogOptionsForAction's ifEmpty passes
            // this same map on to the dialog.
            extraArgs[ExtraArgKey.CHILD_DOMAIN_ITEMS] = listOf(DomainItemDisplayItem(domainItem))
            val childDomainItemDisplayItems = listOf(DomainItemDisplayItem(domainItem))

            // let is inline, so this return leaves handleWorkFlowActionEvent itself.
            return showDialogOptionsForAction(
                actionDomainItemTypes = actionDomainItemTypes,
                defaultClassificationId = defaultClassificationId,
                childDomainItemDisplayItems = childDomainItemDisplayItems,
                extraArgs = extraArgs,
                onNavigateForResult = onNavigateForResult,
            )
        }
        return null
    }

    /**
     * Chooses between showing a related-item dialog and going straight on without an asset, based
     * on how many assets are tied to the parent.
     */
    suspend fun handleCreateRelatedActivityFlow(
        relatedAttributeColumnName: String,
        domainItemInternalId: Long,
    ) {
        val parentDomainItemData =
            domainItemRepository.getDomainItem(domainItemInternalId)?.domainItem
        // An unknown domainItemInternalId ends the flow without any dialog.
        parentDomainItemData?.let {
            val childDomainItems = domainItemRepository.findAssociatedAssets(
                parentDomainItemData.internalid,
            )
            val classificationId = createDomainItemHelper.getClassificationIdByColumnName(relatedAttributeColumnName)

            // With no associated assets the classification found by column name is used directly
            // with the parent.
            if (childDomainItems.isEmpty()) {
                onContinueWithoutAsset(
                    classificationId,
                    parentDomainItemData.internalid,
                )
            } else {
                val dialogState = createDomainItemHelper.createRelatedDomainItemDialogState(
                    relatedAttributeColumnName = relatedAttributeColumnName,
                    domainItemId = parentDomainItemData.internalid,
                    domainItemDisplayItems = childDomainItems,
                )
                // The dialog is shown for exactly one asset, or for any count when the column is
                // "cw_workorders"; two or more assets on any other column skip it.
                if (childDomainItems.size == 1 || relatedAttributeColumnName == "cw_workorders") {
                    dialogDelegate.updateDialogState(dialogState)
                } else {
                    // If Multiple Child Items and No Child Domain Item selected then use the parent to create the domain item
                    onContinueWithoutAsset(
                        classificationId = classificationId,
                        domainItemInternalId = parentDomainItemData.internalid,
                    )
                }
            }
        }
    }
}
