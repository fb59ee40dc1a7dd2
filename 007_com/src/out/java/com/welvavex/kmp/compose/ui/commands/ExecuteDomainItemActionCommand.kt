/*
 * Runs one workflow action on a domain item as a cold flow of view states, driven by a status
 * loop. execute loads the action, then each pass handles the current ExecuteActionStatus. STARTED
 * asks startAction for the next step, which may drill down through the helper to create a child
 * item. DOMAIN_ITEM_CREATED writes the new item status and may queue a submit, and the loop stops
 * at FINISHED or CANCELLED. View states are emitted only when the caller passed a non-null
 * starting state. Each collection runs the whole sequence again, including the database writes.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.util.operations.SubmitInstanceOperation
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.di.DbClient
import com.welvavex.di.injectDB
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface.ViewState
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.work.WorkDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tables.action.Action

/**
 * The six collaborators are held for the instance's life. One instance can serve several flows,
 * because all per-run state lives inside each flow block.
 */
class  ExecuteDomainItemActionCommand(
    private val workflowRepository: WorkflowRepositoryInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val workHandler: WorkHandler,
    private val credentials: CredentialsServiceInterface,
    private val internetConnectivity: ConnectivityUtil
) : ExecuteDomainItemActionCommandInterface,
    DbClient {

    companion object {
        /**
         * The normal path needs only three passes (STARTED, DOMAIN_ITEM_CREATED,
         * DOMAIN_ITEM_STATUS_UPDATED), so reaching 100 is treated as a runaway loop.
         */
        private const val MAX_TIME = 100
        /**
         * Milliseconds waited between the status-change emission and the pop-back emission in
         * DOMAIN_ITEM_CREATED.
         */
        private const val DELAY_TIME = 500L
    }

    /**
     * Both databases are obtained through the injectDB delegate that DbClient makes available.
     * configDatabase holds action definitions, and workDatabase holds the domain items being
     * edited.
     */
    private val configDatabase : ConfigDatabase by injectDB()
    private val workDatabase : WorkDatabase by injectDB()

    override suspend fun <T : ViewState<T>> execute(
        state: ViewState<T>?,
        actionId: String,
        domainItemInternalId: Long,
        actionsDrillDownHelper: ActionsDrillDownHelper,
        dialogDelegate: DomainItemDialogDelegate,
        onNavigateForResult: suspend (String) -> DomainItemResult?
    ) : Flow<T> {
        return flow {
            // Each flow keeps its own status, so flows from this one shared instance (two actions
            // taken at once) do not read or write each other's step.
            var status: ExecuteActionStatus = ExecuteActionStatus.STARTED
            // The lookup runs on the IO dispatcher. executeAsOne throws when no action matches
            // actionId, so the flow fails before anything is emitted.
            val action: Action = withContext(Dispatchers.IO) {
                configDatabase.actionQueries.findById(actionId).executeAsOne()
            }
            // Without a signed-in user id the flow completes with no emissions, because the submit
            // operation needs that id.
            val userId = credentials.userId ?: return@flow
            var viewState = state
            var loopLimit = 0
            // Each pass handles one status and usually moves to the next. loopLimit caps the loop
            // at MAX_TIME (100) passes.
            while (status != ExecuteActionStatus.FINISHED &&
                status != ExecuteActionStatus.CANCELLED &&
                loopLimit < MAX_TIME
            ) {
                info("ExecuteDomainItemAction: loop $domainItemInternalId $actionId $status $loopLimit")
                loopLimit++
                when (status) {
                    ExecuteActionStatus.STARTED -> {
                        info("ExecuteDomainItemAction: STARTED $domainItemInternalId $actionId")
                        // Unsaved edits block the action before any database work. The warning
                        // snackbar is emitted and the run is cancelled.
                        if (viewState?.unsavedChanges == true) {
                            emit(viewState.update(
                                snackbarState = SnackbarState(
                                    message = SharedRes.strings.attributes_editor_unsaved_changes
                                )
                            ))
                            status = ExecuteActionStatus.CANCELLED
                        } else {
                            info("ExecuteDomainItemAction: STARTED $domainItemInternalId $actionId")
                            val actionResult = startAction(
                                domainItemInternalId,
                                action,
                                actionsDrillDownHelper,
                                onNavigateForResult
                            )
                            // A child link is written only when the drill-down produced a local
                            // item with an internal id. An external result, or a null result on
                            // the plain status-change path, links nothing.
                            if (actionResult.result?.internalId != null && actionResult.result?.isExternal != true) {
                                domainItemRepository.addDomainItemRelationshipForChildDomainItem(
                                    parentInternalId = domainItemInternalId,
                                    childInternalId = actionResult.result!!.internalId!!
                                )
                            } else if (actionResult.result == null && actionResult.nextStep == ExecuteActionStatus.CANCELLED) {
                                // Dismissing the selection asks the screen to navigate back. This
                                // happens only when a starting state exists.
                                viewState?.let {
                                    emit(viewState.update(
                                        backAction = true
                                    ))
                                }

                            }
                            status = actionResult.nextStep
                        }
                    }

                    ExecuteActionStatus.DOMAIN_ITEM_CREATED -> {
                        info("ExecuteDomainItemAction: DOMAIN_ITEM_CREATED $domainItemInternalId $actionId")
                        val domainItem = workDatabase.domainItemQueries.findByInternalId(
                            domainItemInternalId
                        ).executeAsOneOrNull()

                        // Submitting is switched on only when an organisation is stored and
                        // flagged isEbuilderBackend. In that case the item is marked complete and
                        // a submit is queued before it is marked unsynced.
                        val organisation = globalDataRepository.queryOrganisation()
                        val activateSubmit = organisation != null && organisation.isEbuilderBackend
                        if (activateSubmit) {
                            workflowRepository.updateItemStatusToComplete(domainItemInternalId)
                            scheduleSubmitOperation(domainItemInternalId, actionId, userId)
                        }
                        workflowRepository.updateItemStatusToUnsync(domainItemInternalId)
                        var updateWithChangedStatus = false
                        // The flag is true when the stored status differs from the target. For
                        // example, a stored status of 3 and a target of 5 gives true. It is also
                        // true when the item row was not found, since null differs from any id.
                        // With no target status the flag stays false and no status is written.
                        action.tostatus_id?.let { stateId ->
                            updateWithChangedStatus = domainItem?.domainitemstatus_id != stateId
                            workDatabase.domainItemQueries.updateDomainItemStatus(stateId,
                                domainItemInternalId
                            )
                        }
                        domainItem?.let {
                            // Follow-up actions are looked up for the status the item now has,
                            // which is the target status if the action sets one and the current
                            // status otherwise. No follow-up actions means there is nothing more
                            // to do on this screen, so popBack is requested.
                            val nextActions = workflowRepository.getActions(
                                domainItem.domainitemtype_id,
                                action.tostatus_id ?: domainItem.domainitemstatus_id
                            )
                            val popBack = nextActions.isEmpty()
                            // Two states are emitted in order. The first clears the snackbar and
                            // carries the status-change flag. The second builds on the first and
                            // adds popBack, which is also forced when a submit was queued. Nothing
                            // is emitted if the item row is missing or no starting state was
                            // given.
                            viewState?.update(snackbarState = null, updateWithStatusChange = updateWithChangedStatus)
                                ?.also {
                                    emit(it)
                                }?.update(popBack = popBack || activateSubmit)
                                ?.also {
                                    // short pause before emitting the pop-back state
                                    delay(DELAY_TIME)
                                    emit(it)
                                }
                        }
                        // This step runs whether or not the item was found, so the loop always
                        // proceeds toward FINISHED from here.
                        status = ExecuteActionStatus.DOMAIN_ITEM_STATUS_UPDATED
                    }
                    ExecuteActionStatus.DOMAIN_ITEM_STATUS_UPDATED -> {
                        info("ExecuteDomainItemAction: DOMAIN_ITEM_UPDATED $domainItemInternalId $actionId")
                        status = ExecuteActionStatus.FINISHED
                    }

                    ExecuteActionStatus.FINISHED -> {
                        info("ExecuteDomainItemAction: FINISHED $domainItemInternalId $actionId")
                    }

                    ExecuteActionStatus.ABORTED -> {
                        info("ExecuteDomainItemAction: ABORTED $domainItemInternalId $actionId")

                        // The error snackbar carries no message text, and it clears popBack and
                        // the status-change flag.
                        viewState?.update(snackbarState = SnackbarState(message = null,
                            snackbarType = SnackbarType.ERROR),
                            popBack = false,
                            updateWithStatusChange = false
                        )?.let {
                            emit(it)
                        }
                        status = ExecuteActionStatus.FINISHED
                    }

                    ExecuteActionStatus.REQUIRES_INTERNET -> {
                        info("ExecuteDomainItemAction: REQUIRES_INTERNET $domainItemInternalId $actionId")
                        // The dialog is shown directly through the delegate rather than as a view
                        // state. CANCELLED then ends the loop without further emissions.
                        dialogDelegate.showInternetConnectionRequiredDialog()
                        status = ExecuteActionStatus.CANCELLED
                    }

                    ExecuteActionStatus.CANCELLED -> {
                        info("ExecuteDomainItemAction: CANCELLED $domainItemInternalId $actionId")
                        viewState?.update(snackbarState = null, popBack = false, updateWithStatusChange = false)
                            ?.let {
                                emit(it)
                            }
                    }
                }
            }

            // This is logged when all 100 passes were used.
            if (loopLimit == MAX_TIME) {
                errorLog("ExecuteDomainItemAction: limit reached executing action, something is wrong. Final status: $status domainItemInternalId: $domainItemInternalId actionId: $actionId")
            }

            info("ExecuteDomainItemAction:  complete. Final status: $status $domainItemInternalId $actionId")
        }
    }

    /**
     * Decides the step that follows STARTED and returns it with any drill-down result.
     * REQUIRES_INTERNET is returned before anything else when the action needs a connection and
     * none is reported. Otherwise the domain item types the action can create are fetched on IO
     * for the parent item. If any types exist, or a default classification is set, the helper
     * drives the selection and navigation. A non-null result means DOMAIN_ITEM_CREATED, and null
     * means the user backed out (CANCELLED).
     */
    private suspend fun startAction(
        parentInternalDomainItemId: Long,
        action: Action,
        actionsDrillDownHelper: ActionsDrillDownHelper,
        onNavigateForResult: suspend (String) -> DomainItemResult?
    ): ActionStepResult {
        if (action.requiresInternet && !internetConnectivity.isConnected().value) {
            return ActionStepResult(ExecuteActionStatus.REQUIRES_INTERNET, null)
        } else {
            val (actionDomainItemTypes, defaultClassificationId) = withContext(Dispatchers.IO) {
                workflowRepository.getActionDomainItemTypes(
                    action._id, action.filter, parentInternalDomainItemId)
            }

            info("ExecuteDomainItemAction: startAction found actionDomainItemTypes ${actionDomainItemTypes.size}, continuing")

            when {
                actionDomainItemTypes.isNotEmpty() || defaultClassificationId != null -> {
                    val result = actionsDrillDownHelper.handleWorkFlowActionEvent(
                        actionDomainItemTypes,
                        parentInternalDomainItemId,
                        defaultClassificationId,
                        onNavigateForResult
                    )
                    info("ExecuteDomainItemAction: startAction result $result")
                    if (result != null) {
                        return ActionStepResult(ExecuteActionStatus.DOMAIN_ITEM_CREATED, result)
                    } else if (result == null) {
                        // A null result means the user dismissed the selection.
                        return ActionStepResult(ExecuteActionStatus.CANCELLED, result)
                    }
                }

            }

            // When no types apply, an action with the "RelatedDomainItemType" filter cannot
            // proceed and is aborted. Any other action falls through as a plain status change on
            // the parent item, with a null result.
            if (action.filter == "RelatedDomainItemType") {
                return ActionStepResult(ExecuteActionStatus.ABORTED, null)
            }
            return ActionStepResult(ExecuteActionStatus.DOMAIN_ITEM_CREATED, null)
        }
    }

    // Queues the submit operation on the global scope
    private fun scheduleSubmitOperation(
        domainItemInternalId: Long,
        actionId: String,
        userId: String
    ) {
        // Parameters are filled in synchronously, before the launch, so the queued operation
        // already holds the item, action and user. GlobalScope keeps the queueing independent of
        // the flow's collector. Failures inside addOperationToQueue are not reported back to
        // execute.
        val submitInstanceOperation = SubmitInstanceOperation().also {
            it.populateParameters(domainItemInternalId, actionId, userId)
        }
        GlobalScope.launch {
            workHandler.addOperationToQueue(submitInstanceOperation)
        }

    }

}
