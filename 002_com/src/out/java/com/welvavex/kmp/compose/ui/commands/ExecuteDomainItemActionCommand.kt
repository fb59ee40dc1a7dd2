/*
 * Runs one workflow action on a domain item as a small state machine inside a cold flow, emitting
 * updated view states for the screen as it goes. execute steps through ExecuteActionStatus values:
 * STARTED calls startAction, which checks connectivity, asks the workflow repository which item
 * types the action can create, and drives the drill-down helper. DOMAIN_ITEM_CREATED then writes
 * the target status to the work database and may queue a submit operation. The loop is capped at
 * MAX_LOOP_ITERATIONS, so a status that never reaches FINISHED or CANCELLED still ends the flow.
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
import com.welvavex.di.Computed
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface.ViewState
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.work.WorkDatabase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Command responsible for executing domain item actions.
 * Contains the common business logic for executing actions on domain items.
 * UI-specific callbacks are passed as suspend lambdas to [execute].
 */
class ExecuteDomainItemActionCommand(
    private val workflowRepository: WorkflowRepositoryInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val workHandler: WorkHandler,
    private val credentials: CredentialsServiceInterface,
    private val internetConnectivity: ConnectivityUtil
) : ExecuteDomainItemActionCommandInterface, DbClient {

    /**
     * Resolved through the Computed delegate from the Koin scope with id SESSION_SCOPE, so that
     * scope must already exist when this property is first read.
     */
    private val configDatabase: ConfigDatabase by Computed {
        getKoin().getScope("SESSION_SCOPE").get<ConfigDatabase>()
    }

    private val workDatabase: WorkDatabase by Computed {
        getKoin().getScope("SESSION_SCOPE").get<WorkDatabase>()
    }

    /**
     * The returned flow is cold: nothing runs until it is collected, and each collection runs the
     * whole state machine again. When state is null no view states are emitted, but the database
     * and queue side effects still happen.
     */
    override suspend fun <T : ViewState<T>> execute(
        state: ViewState<T>?,
        actionId: String,
        domainItemInternalId: Long,
        actionsDrillDownHelper: ActionsDrillDownHelper,
        dialogDelegate: DomainItemDialogDelegate,
        onNavigateForResult: suspend (String) -> DomainItemResult?
    ): Flow<T> {
        return flow<T> {
            // Each flow keeps its own status, so flows from this one shared instance (two actions
            // taken at once) do not read or write each other's step.
            var status: ExecuteActionStatus = ExecuteActionStatus.STARTED
            // Without a signed-in user id the flow completes without emitting anything or touching
            // any data.
            val userId = credentials.userId ?: return@flow
            var loop = 0
            // A successful run takes three passes: STARTED, then DOMAIN_ITEM_CREATED, then
            // DOMAIN_ITEM_STATUS_UPDATED, which sets FINISHED and ends the loop at the next check.
            while (
                status != ExecuteActionStatus.FINISHED &&
                status != ExecuteActionStatus.CANCELLED &&
                loop < MAX_LOOP_ITERATIONS
            ) {
                info("ExecuteDomainItemAction: loop $domainItemInternalId $actionId $status $loop")
                loop++
                when (status) {
                    ExecuteActionStatus.STARTED -> {
                        info("ExecuteDomainItemAction: STARTED $domainItemInternalId $actionId")
                        if (state?.unsavedChanges == true) {
                            val stateUnsaved = state.update(
                                SnackbarState(message = SharedRes.strings.attributes_editor_unsaved_changes)
                            )
                            stateUnsaved?.let { emit(it) }
                            // Setting CANCELLED ends the loop at its next condition check, so this
                            // run stops with only the unsaved-changes snackbar emitted.
                            status = ExecuteActionStatus.CANCELLED
                            continue
                        }

                        info("ExecuteDomainItemAction: STARTED $domainItemInternalId $actionId")
                        val actionStepResult = startAction(
                            domainItemInternalId,
                            actionId,
                            actionsDrillDownHelper,
                            onNavigateForResult
                        )

                        // Only an item created inside this app, not an external one, is linked as
                        // a child of the item the action was started from.
                        actionStepResult.result?.let { result ->
                            if (result.internalId != null && result.isExternal != true) {
                                domainItemRepository.addDomainItemRelationshipForChildDomainItem(
                                    currentDomainItemInternalId = domainItemInternalId,
                                    childDomainItemInternalId = result.internalId
                                )
                            }
                        }
                        // startAction yields REQUIRES_INTERNET, DOMAIN_ITEM_CREATED, CANCELLED or
                        // ABORTED, and the next pass of the loop handles that value.
                        status = actionStepResult.nextStep
                    }

                    ExecuteActionStatus.DOMAIN_ITEM_CREATED -> {
                        info("ExecuteDomainItemAction: DOMAIN_ITEM_CREATED $domainItemInternalId $actionId")
                        // SQLDelight's executeAsOne throws when the query returns no row or more
                        // than one, so an unknown action id fails the flow.
                        val action = configDatabase.actionQueries.getById(actionId).executeAsOne()
                        // This row is read before the status update below. It therefore still
                        // holds the old status for the change check.
                        val domainItem = workDatabase.domainItemQueries.findByInternalId(domainItemInternalId).executeAsOne()

                        // Check if dealing with ebuilder, items should be automatically synced
                        val organisation = globalDataRepository.queryOrganisation()
                        // A missing organisation counts as not ebuilder.
                        val isEbuilder = organisation?.let { isEbuilderBackend(it) } ?: false

                        // For ebuilder the item is marked complete and a submit operation is
                        // queued before the unsync update below, which runs on every backend.
                        if (isEbuilder) {
                            workflowRepository.updateItemStatusToComplete(domainItemInternalId)
                            scheduleSubmitOperation(domainItemInternalId, actionId, userId)
                        }

                        workflowRepository.updateItemStatusToUnsync(domainItemInternalId)

                        val toStatusId = action.tostatus_id

                        var domainItemStatusChanged = false
                        if (toStatusId != null) {
                            // Example: stored status A and action target B gives true, while
                            // target A gives false. With no target status the flag stays false and
                            // the stored status is not written.
                            domainItemStatusChanged = domainItem.domainitemstatus_id != toStatusId
                            workDatabase.domainItemQueries.updateDomainItemStatus(toStatusId, domainItemInternalId)
                        }

                        // This uses the target status when one is set, else the status read above.
                        val actionDomainItems = workflowRepository.getActions(
                            domainItem.domainitemtype_id,
                            toStatusId ?: domainItem.domainitemstatus_id
                        )
                        // The screen closes when the status the item ends up in offers no further
                        // actions.
                        val closeScreen = actionDomainItems.isEmpty()

                        // Two states are emitted: first one that clears the snackbar and carries
                        // the change flag, then, 500 ms later, the same state with closeScreen
                        // set. For ebuilder closeScreen is true even when actions remain. A null
                        // result from update skips the emission.
                        state?.update(snackbarState = null, domainItemStatusChanged = domainItemStatusChanged)?.let {
                            emit(it)
                            it.update(
                                closeScreen = closeScreen || isEbuilder
                            )?.let { state ->
                                delay(500)
                                emit(state)
                            }
                        }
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
                        // The error snackbar carries no message text. The run then goes to
                        // FINISHED instead of CANCELLED.
                        state?.update(
                            snackbarState = SnackbarState(null, null, SnackbarType.ERROR),
                            closeScreen = false,
                            domainItemStatusChanged = false
                        )?.let { emit(it) }
                        status = ExecuteActionStatus.FINISHED
                    }

                    ExecuteActionStatus.REQUIRES_INTERNET -> {
                        info("ExecuteDomainItemAction: REQUIRES_INTERNET $domainItemInternalId $actionId")
                        // After the dialog, CANCELLED ends the loop at its next check, so no
                        // further state is emitted for this run.
                        dialogDelegate.showInternetConnectionRequiredDialog()
                        status = ExecuteActionStatus.CANCELLED
                    }

                    ExecuteActionStatus.CANCELLED -> {
                        info("ExecuteDomainItemAction: CANCELLED $domainItemInternalId $actionId")
                        state?.update(
                            snackbarState = null,
                            closeScreen = false,
                            domainItemStatusChanged = false
                        )?.let {
                            emit(it)
                        }
                    }
                }
            }
            // loop also equals the cap when the last allowed pass is the one that finished the
            // run, so this error is logged in that case too.
            if (loop == MAX_LOOP_ITERATIONS) {
                errorLog(
                    "ExecuteDomainItemAction: limit reached executing action, something is wrong. Final status: $status domainItemInternalId: $domainItemInternalId actionId: $actionId"
                )
            }
            info("ExecuteDomainItemAction:  complete. Final status: $status $domainItemInternalId $actionId")
        }
    }

    /**
     * Decides the next status after STARTED and returns any item the user created along the way in
     * ActionStepResult.result.
     */
    private suspend fun startAction(
        parentInternalDomainItemId: Long,
        actionId: String,
        actionsDrillDownHelper: ActionsDrillDownHelper,
        onNavigateForResult: suspend (String) -> DomainItemResult?
    ): ActionStepResult {
        val action = configDatabase.actionQueries.getById(actionId).executeAsOne()
        // Connectivity is read once as its current value. The action is not held back to wait for
        // a connection.
        if (action.requiresInternet && !internetConnectivity.isConnected().value) {
            return ActionStepResult(ExecuteActionStatus.REQUIRES_INTERNET, null)
        }

        // The pair holds the item types the action can create and an optional classification id,
        // both filtered for the parent item.
        val actionSelectionData = workflowRepository.getActionDomainItemTypes(
            actionId,
            action.filter,
            parentInternalDomainItemId
        )
        val actionDomainItemTypes = actionSelectionData.first
        val classificationId = actionSelectionData.second

        info("ExecuteDomainItemAction: startAction found actionDomainItemTypes ${actionDomainItemTypes.size}, continuing")
        // With no types and no classification id there is nothing to pick, so control falls
        // through to the filter check below.
        if (actionDomainItemTypes.isEmpty() && classificationId == null) {
            // no domain item creation required, continue status update immediately
        } else {
            // The helper runs the selection UI, using onNavigateForResult for navigation, and
            // returns the created item, or null when nothing was chosen.
            val result = actionsDrillDownHelper.handleWorkFlowActionEvent(
                actionDomainItems = actionDomainItemTypes,
                parentInternalDomainItemId = parentInternalDomainItemId,
                classificationId = classificationId,
                onNavigateForResult
            )
            info("ExecuteDomainItemAction: startAction result $result")

            // A null result means the user backed out, so the run ends as CANCELLED.
            if (result != null) {
                return ActionStepResult(ExecuteActionStatus.DOMAIN_ITEM_CREATED, result)
            } else if (result == null) {
                return ActionStepResult(ExecuteActionStatus.CANCELLED, result)
            }
        }
        // With nothing to pick, the RelatedDomainItemType filter ends the run as ABORTED, which
        // emits the error snackbar. Every other filter goes on to the status update without a
        // child item to link.
        if (action.filter == "RelatedDomainItemType") {
            return ActionStepResult(ExecuteActionStatus.ABORTED, null)
        }
        return ActionStepResult(ExecuteActionStatus.DOMAIN_ITEM_CREATED, null)
    }

    private fun scheduleSubmitOperation(domainItemInternalId: Long, actionId: String, userId: String) {
        val submitInstanceOperation = SubmitInstanceOperation()
        submitInstanceOperation.populateParameters(domainItemInternalId, actionId, userId)
        // The launch runs in GlobalScope, outside the flow, so cancelling collection does not stop
        // the queueing, and a failure there does not reach the flow's collector.
        GlobalScope.launch { workHandler.addOperationToQueue(submitInstanceOperation) }
    }

    companion object {
        /**
         * Caps passes through the state machine so a run whose status never reaches FINISHED or
         * CANCELLED cannot loop forever.
         */
        private const val MAX_LOOP_ITERATIONS = 100
    }
}
