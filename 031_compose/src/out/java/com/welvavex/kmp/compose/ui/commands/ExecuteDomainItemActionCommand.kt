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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import tables.action.Action

/**
 * Command handling logic which executes and interprets the result of a workflow action
 *
 * User input required by a step of the action (e.g- a classification form) is gathered
 * through navigation while the execution is suspended.
 *
 * Note this can handle actions which create linked items & forms or
 * forward status transitions without follow on domain item creation steps
 */
class ExecuteDomainItemActionCommand(
    private val workflowRepository: WorkflowRepositoryInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val workHandler: WorkHandler,
    private val credentials: CredentialsServiceInterface,
    private val internetConnectivity: ConnectivityUtil
) : ExecuteDomainItemActionCommandInterface, DbClient {

    private val configDatabase: ConfigDatabase by injectDB()
    private val workDatabase: WorkDatabase by injectDB()

    /**
     * Executes an action on a domain item
     * @param state The UI-type state from which the action was invoked
     * @param actionId The id of the action to execute
     * @param domainItemInternalId The id of the domain item on which the action is being executed
     * @param actionsDrillDownHelper The drill down builder helper
     * @param dialogDelegate The dialog delegate to show dialogs
     * @param onNavigateForResult An async function which navigate to a child item and returns user input
     */
    override suspend fun <T: ExecuteDomainItemActionCommandInterface.ViewState<T>> execute(
        state: ExecuteDomainItemActionCommandInterface.ViewState<T>?,
        actionId: String,
        domainItemInternalId: Long,
        actionsDrillDownHelper: ActionsDrillDownHelper,
        dialogDelegate: DomainItemDialogDelegate,
        onNavigateForResult: suspend (route: String) -> DomainItemResult?
    ): Flow<T> {
        // The flow is cold, so nothing below runs until it is collected.
        return flow {
            // The status of the action execution, tracking the action's progress whilst the
            // execution is suspended by user input gathering. Each flow keeps its own, so flows from
            // this one shared instance (two actions taken at once) do not read or write each other's.
            var status: ExecuteActionStatus = ExecuteActionStatus.STARTED
            val action = withContext(Dispatchers.IO) { workflowRepository.getAction(actionId) }

            // Get user id & abort if not found
            val userId = credentials.getUserId() ?: return@flow

            // Keep track of infinite loop related issues- something has gone badly wrong if we ever execute more than 100 steps
            var stepCount = 0

            // A normal run takes three passes: STARTED, DOMAIN_ITEM_CREATED,
            // DOMAIN_ITEM_STATUS_UPDATED. The loop stops as soon as status becomes FINISHED or
            // CANCELLED, so the branches for those two values do not run from here.
            while(
                status != ExecuteActionStatus.FINISHED &&
                status != ExecuteActionStatus.CANCELLED &&
                stepCount < 100
            ) {
                info("ExecuteDomainItemAction: loop $domainItemInternalId $actionId $status $stepCount")
                stepCount++
                when(status) {
                    ExecuteActionStatus.STARTED -> {
                        info("ExecuteDomainItemAction: STARTED $domainItemInternalId $actionId")
                        // Cancel the step if there are unsaved changes
                        val unsavedChanges = state != null && state.unsavedChanges
                        if (unsavedChanges) {
                            // The non-null assertion holds because unsavedChanges can only be true
                            // when state is non-null.
                            emit(state!!.update(
                                snackbar = SnackbarState(message = SharedRes.strings.attributes_editor_unsaved_changes)
                            ))
                            status = ExecuteActionStatus.CANCELLED
                            continue
                        }
                        info("ExecuteDomainItemAction: STARTED $domainItemInternalId $actionId")
                        val startActionResult =
                            startAction(
                                domainItemInternalId,
                                action,
                                actionsDrillDownHelper,
                                onNavigateForResult
                            )
                        // Add the relationship to the related domain item
                        if (startActionResult.result?.internalId != null &&
                            startActionResult.result?.isRelated == true) {
                            val relatedDomainItem =
                                workDatabase
                                    .domainItemQueries
                                    .findByInternalId(startActionResult.result?.internalId!!)
                                    .executeAsOneOrNull()
                            domainItemRepository.addDomainItemRelationshipForChildDomainItem(
                                parentDomainItemInternalId = domainItemInternalId,
                                relatedDomainItemInternalId = startActionResult.result?.internalId!!,
                                isForm = relatedDomainItem?.relateditemtype == "Classification:FORMS"
                            )
                        }
                        else if (startActionResult.result == null &&
                            startActionResult.nextStep == ExecuteActionStatus.CANCELLED &&
                            state != null
                        ) {
                            emit(
                                state.update(
                                cancelled = true)
                            )
                        }
                        status = startActionResult.nextStep
                    }

                    ExecuteActionStatus.DOMAIN_ITEM_CREATED -> {
                        info("ExecuteDomainItemAction: DOMAIN_ITEM_CREATED $domainItemInternalId $actionId")
                        var closeScreen = false
                        var domainItemStatusUpdated = false

                        // Reload the domain item to check which actions remain available for it
                        val domainItem =
                            workDatabase.domainItemQueries.findByInternalId(domainItemInternalId).executeAsOneOrNull()

                        // Mark item as complete & submit it for ebuilder backends.
                        val organisation = globalDataRepository.queryOrganisation()
                        // For ebuilder backends the item is marked complete and the submit is
                        // queued before the local status update below. The submit runs on
                        // GlobalScope, so it is not awaited and outlives the collector.
                        val isEbuilder = organisation != null && isEbuilderBackend(organisation)
                        if (isEbuilder) {
                            workflowRepository.updateItemStatusToComplete(domainItemInternalId)
                            scheduleSubmitOperation(domainItemInternalId, actionId, userId)
                        }

                        // The transaction keeps the unsynced flag and the status change together.
                        // domainItemStatusUpdated is set only when the action has a target status.
                        withContext(Dispatchers.IO) {
                            workDatabase.transaction {
                                workDatabase.domainItemQueries.setSyncStatusToUnsynced(domainItemInternalId)
                                if (action.tostatus_id != null) {
                                    workDatabase.domainItemQueries.updateDomainItemStatus(
                                        action.tostatus_id!!,
                                        domainItemInternalId,
                                    )
                                    domainItemStatusUpdated = true
                                }
                            }
                        }

                        if (domainItem != null) {
                            val actions =
                                workflowRepository.getActions(
                                    domainItem.domainitemtype_id,
                                    action.tostatus_id ?: domainItem.domainitemstatus_id
                                )

                            // The screen closes when no actions remain for the item, and always
                            // closes for ebuilder backends.
                            closeScreen = actions.isEmpty()
                            // States are emitted only when both the item and the view state exist.
                            // The first emit reports the status change, and the second adds
                            // closeScreen.
                            val updatedState = state?.update(
                                snackbar = null,
                                statusChanged = domainItemStatusUpdated,
                                statusId = action.tostatus_id
                            )
                            updatedState?.let { emit(it) }

                            updatedState?.update(closeScreen = closeScreen || isEbuilder)?.let {
                                // Wait briefly before emitting the final state
                                delay(500)

                                emit(it)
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

                    // The error snackbar carries no message. The status then becomes FINISHED, so
                    // this branch emits once.
                    ExecuteActionStatus.ABORTED -> {
                        info("ExecuteDomainItemAction: ABORTED $domainItemInternalId $actionId")
                        // Show error
                        state?.update(
                            snackbar = SnackbarState(message = null, type = SnackbarType.ERROR),
                            closeScreen = false,
                            statusChanged = false
                        )?.let { emit(it) }
                        status = ExecuteActionStatus.FINISHED
                    }

                    // No view state is emitted here. The dialog is the only feedback.
                    ExecuteActionStatus.REQUIRES_INTERNET -> {
                        info("ExecuteDomainItemAction: REQUIRES_INTERNET $domainItemInternalId $actionId")
                        dialogDelegate.showInternetConnectionRequiredDialog()
                        status = ExecuteActionStatus.FINISHED
                    }

                    ExecuteActionStatus.CANCELLED -> {
                        info("ExecuteDomainItemAction: CANCELLED $domainItemInternalId $actionId")
                        state?.update(
                            snackbar = null,
                            closeScreen = false,
                            statusChanged = false
                        )?.let { emit(it) }
                    }
                }
            }

            // stepCount only reaches 100 when the cap, not a terminal status, ended the loop.
            if (stepCount == 100) {
                errorLog("ExecuteDomainItemAction: limit reached executing action, something is wrong. " +
                        "Final status: $status " +
                        "domainItemInternalId: $domainItemInternalId " +
                        "actionId: $actionId")
            }

            info("ExecuteDomainItemAction:  complete. " +
                    "Final status: $status " +
                    "$domainItemInternalId $actionId")
        }
    }

    /**
     * Runs the start action step. If the action have an item type to be created, this will invoke the next step.
     * otherwise it shortcuts to the transition step
     *
     * If the action requires internet and the device is not connected, the action will be aborted
     * and the UI notified
     * @param parentInternalDomainItemId The id of the domain item on which the action is being executed
     * @param action The action to execute
     */
    private suspend fun startAction(
        parentInternalDomainItemId: Long,
        action: Action,
        actionsDrillDownHelper: ActionsDrillDownHelper,
        onNavigateForResult: suspend (route: String) -> DomainItemResult?
    ): ActionStepResult {
        // Check if action requires internet access- if not connected, abort the start of the action right away
        if (action.requiresInternet && !internetConnectivity.isConnected().value) {
            return ActionStepResult(
                nextStep = ExecuteActionStatus.REQUIRES_INTERNET,
                result = null
            )
        }

        // The first element of the pair is the list of item types to create, and the second is the
        // default classification id, which may be null.
        val actionTypesAndDefaultClassification = withContext(Dispatchers.IO) {
            workflowRepository.getActionDomainItemTypes(
                action._id,
                action.filter,
                parentInternalDomainItemId
            )
        }
        val actionDomainItemTypes = actionTypesAndDefaultClassification.first
        val defaultClassificationId = actionTypesAndDefaultClassification.second

        info("ExecuteDomainItemAction: " +
                "startAction found actionDomainItemTypes ${actionDomainItemTypes.size}, continuing")

        // If there are domain item types to be created, navigate to the next screen to create a domain item
        if (!(actionDomainItemTypes.isEmpty() && defaultClassificationId == null)
        ) {
            val next =
                actionsDrillDownHelper.handleWorkFlowActionEvent(
                    actionDomainItemTypes,
                    parentInternalDomainItemId,
                    defaultClassificationId,
                    onNavigateForResult
                )
            info("ExecuteDomainItemAction: " +
                    "startAction result $next")

            // Return the user's input (if any) and move to the next step
            if (next != null) {
                return ActionStepResult(
                    nextStep = ExecuteActionStatus.DOMAIN_ITEM_CREATED,
                    result = next
                )
            }
            else {
                return ActionStepResult(
                    nextStep = ExecuteActionStatus.CANCELLED,
                    result = null
                )
            }
        }
        // An action filtered to related item types that reaches this point has produced no result
        // to relate, so it is aborted rather than treated as a plain status transition.
        if (action.filter == "RelatedDomainItemType") {
            // Shouldn't happen, but we treat this as an error
            return ActionStepResult(
                nextStep = ExecuteActionStatus.ABORTED,
                result = null
            )
        }
        // A plain transition still goes through DOMAIN_ITEM_CREATED, with a null result, so no
        // relationship is added but the status update and sync flag still apply.
        return ActionStepResult(
            nextStep = ExecuteActionStatus.DOMAIN_ITEM_CREATED,
            result = null
        )
    }

    /**
     * Schedules a submit operation for the domain item on the work handler queue
     */
    private fun scheduleSubmitOperation(domainItemInternalId: Long, actionId: String, userId: String) {
        // Parameters must be populated before the operation is queued.
        val submitOperation =
            SubmitInstanceOperation()
        submitOperation.populateParameters(
            domainItemInternalId,
            actionId,
            userId
        )

        // launch returns at once, so the caller continues before the operation is enqueued.
        GlobalScope.launch { workHandler.addOperationToQueue(submitOperation) }
    }
}
