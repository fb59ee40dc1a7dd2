package com.welvavex.kmp.compose.ui.commands

import com.welvavex.presenter.login.isEbuilderBackend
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
 * Upper bound on state-machine iterations. The normal path takes three: STARTED, then
 * DOMAIN_ITEM_CREATED, then DOMAIN_ITEM_STATUS_UPDATED, after which the loop exits on FINISHED.
 */
private const val MAX_LOOP_COUNT = 100

// todo: this should be a dependent, so we don't get sharing between consumers
class ExecuteDomainItemActionCommand(
    private val workflowRepository: WorkflowRepositoryInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val workHandler: WorkHandler,
    private val credentials: CredentialsServiceInterface,
    private val internetConnectivity: ConnectivityUtil
) : ExecuteDomainItemActionCommandInterface, DbClient {
    // todo: These should be dependents, so we don't get sharing between consumers
    private val configDatabase: ConfigDatabase by Computed { getKoin().getScope("SESSION_SCOPE").get<ConfigDatabase>() }
    private val workDatabase: WorkDatabase by Computed { getKoin().getScope("SESSION_SCOPE").get<WorkDatabase>() }

    override suspend fun <T : ExecuteDomainItemActionCommandInterface.ViewState<T>> execute(
        state: ExecuteDomainItemActionCommandInterface.ViewState<T>?,
        actionId: String,
        domainItemInternalId: Long,
        actionsDrillDownHelper: ActionsDrillDownHelper,
        dialogDelegate: DomainItemDialogDelegate,
        onNavigateForResult: suspend (route: String) -> DomainItemResult?
    ): Flow<T> {
        return flow {
            // Each flow keeps its own status, so flows from this one shared instance (two actions
            // taken at once) do not read or write each other's step.
            var status: ExecuteActionStatus = ExecuteActionStatus.STARTED
            // task: add suspend version of property to all entities
            val action = withContext(Dispatchers.IO) {
                // executeAsOne throws when no action has this id, which fails the flow.
                configDatabase.actionQueries.getById(actionId).executeAsOne()
            }
            // todo: user login flow
            val userId = credentials.userId ?: return@flow

            var loop = 0
            val viewState = state
            // The loop ends only on FINISHED or CANCELLED. MAX_LOOP_COUNT caps any state that
            // leaves status unchanged, which would otherwise repeat forever.
            while (status != ExecuteActionStatus.FINISHED && status != ExecuteActionStatus.CANCELLED && loop < MAX_LOOP_COUNT) {
                info("ExecuteDomainItemAction: loop $domainItemInternalId $actionId $status $loop")
                loop++
                when (status) {
                    ExecuteActionStatus.STARTED -> {
                        info("ExecuteDomainItemAction: STARTED $domainItemInternalId $actionId")

                        // With unsaved changes, the snackbar is emitted and the action is
                        // cancelled before any navigation or database write. continue then
                        // re-tests the loop condition, which exits on CANCELLED.
                        if (viewState?.unsavedChanges == true) {
                            //this is DUPLICATE, we need to give the user the choice to continue and discard or stay on this page
                            // notify the user that there are unsaved changes
                            val unsavedState =
                                viewState.update(
                                    // todo: shared translations (when copied to all modules)
                                    snackbarState = SnackbarState(
                                        messageResource = SharedRes.strings.attributes_editor_unsaved_changes
                                    )
                                )
                            emit(unsavedState)
                            status = ExecuteActionStatus.CANCELLED
                            continue
                        }

                        info("ExecuteDomainItemAction: STARTED $domainItemInternalId $actionId")
                        val result = startAction(
                            domainItemInternalId,
                            action,
                            actionsDrillDownHelper,
                            onNavigateForResult
                        )
                        // The relationship is added only when the result has an internal id and
                        // isExternal is not true; a null isExternal counts as internal.
                        result.result?.let { newDomainItem ->
                            newDomainItem.internalId?.let {
                                if (newDomainItem.isExternal != true) {
                                    domainItemRepository.addDomainItemRelationshipForChildDomainItem(
                                        sourceId = domainItemInternalId,
                                        targetId = newDomainItem.internalId
                                    )
                                }
                            }
                        }
                        // nextStep from startAction picks the branch for the next iteration.
                        status = result.nextStep
                    }

                    ExecuteActionStatus.DOMAIN_ITEM_CREATED -> {
                        info("ExecuteDomainItemAction: DOMAIN_ITEM_CREATED $domainItemInternalId $actionId")
                        var statusCouldBeChanged = false
                        // This snapshot is read before the status update below.
                        // statusCouldBeChanged compares the target status against the old status,
                        // and getActions is given the old status too.
                        val domainItem =
                            workDatabase.domainItemQueries.findByInternalId(domainItemInternalId = domainItemInternalId).executeAsOneOrNull()
                        var isBackendTypeEBuilder = false
                        // On eBuilder, the item is marked complete and a submission is queued. The
                        // unsync update below still runs for every backend, after this.
                        globalDataRepository.queryOrganisation()?.let { org ->
                            isBackendTypeEBuilder = isEbuilderBackend(org)
                            if (isBackendTypeEBuilder) {
                                workflowRepository.updateItemStatusToComplete(domainItemInternalId)
                                scheduleSubmitOperation(domainItemInternalId, actionId, userId)
                            }
                        }
                        workflowRepository.updateItemStatusToUnsync(domainItemInternalId)
                        action.tostatus_id?.let { toStatusId ->
                            statusCouldBeChanged = domainItem?.domainitemstatus_id != toStatusId
                            // Cityworks: the action is kept as a workflow instance, which the work sync sends
                            if (isBackendTypeEBuilder) workDatabase.domainItemQueries.updateDomainItemStatus(toStatusId, domainItemInternalId)
                        }
                        if (!isBackendTypeEBuilder) domainItemRepository.processWorkflowInstance(domainItemInternalId, actionId)

                        domainItem?.let {
                            val actions =
                                workflowRepository.getActions(it.domainitemtype_id, it.domainitemstatus_id)
                            val shouldCloseFeature = actions.isEmpty()

                            val refreshedState = viewState?.update(
                                snackbarState = null,
                                statusChanged = statusCouldBeChanged
                            )?.also {
                                emit(it)

                            }

                            refreshedState?.update(
                                closeScreen = shouldCloseFeature || isBackendTypeEBuilder
                            )?.also {
                                // Two emissions on purpose: the refresh goes out first, and the
                                // close state follows 500 ms later.
                                delay(500)
                                emit(it)

                            }
                        }
                        status = ExecuteActionStatus.DOMAIN_ITEM_STATUS_UPDATED
                    }

                    ExecuteActionStatus.DOMAIN_ITEM_STATUS_UPDATED -> {
                        info("ExecuteDomainItemAction: DOMAIN_ITEM_UPDATED $domainItemInternalId $actionId")
                        // the status of this object has changed, we need to be consumers to reack accordingly (update icons, etc).
                        // send out a message at the end (for now proposal is to use SingleLiveData (or any type of even or communicating system)
                        status = ExecuteActionStatus.FINISHED
                    }

                    ExecuteActionStatus.FINISHED -> {
                        info("ExecuteDomainItemAction: FINISHED $domainItemInternalId $actionId")
                    }

                    ExecuteActionStatus.ABORTED -> {
                        info("ExecuteDomainItemAction: ABORTED $domainItemInternalId $actionId")

                        // An abort shows an error snackbar, keeps the screen open, skips the
                        // refresh, and then finishes.
                        viewState?.update(
                            snackbarState = SnackbarState(type = SnackbarType.ERROR),
                            closeScreen = false,
                            statusChanged = false
                        )?.also {
                            emit(it)

                        }
                        status = ExecuteActionStatus.FINISHED
                    }

                    ExecuteActionStatus.REQUIRES_INTERNET -> {
                        info("ExecuteDomainItemAction: REQUIRES_INTERNET $domainItemInternalId $actionId")
                        dialogDelegate.showInternetConnectionRequiredDialog()
                        status = ExecuteActionStatus.CANCELLED
                    }

                    ExecuteActionStatus.CANCELLED -> {
                        info("ExecuteDomainItemAction: CANCELLED $domainItemInternalId $actionId")
                        viewState?.update(
                            snackbarState = null,
                            closeScreen = false,
                            statusChanged = false
                        )?.also {
                            emit(it)

                        }
                    }
                }
            }

            if (loop == MAX_LOOP_COUNT) {
                // todo: emit user error message
                errorLog("ExecuteDomainItemAction: limit reached executing action, something is wrong. Final status: $status domainItemInternalId: $domainItemInternalId actionId: $actionId")
            }

            info("ExecuteDomainItemAction:  complete. Final status: $status $domainItemInternalId $actionId")
        }
    }

    private suspend fun startAction(
        parentInternalDomainItemId: Long,
        action: Action,
        actionsDrillDownHelper: ActionsDrillDownHelper,
        onNavigateForResult: suspend (route: String) -> DomainItemResult?
    ): ActionStepResult {
        // Connectivity is checked before any repository lookup. The check reads the current value
        // once and does not wait.
        if (action.requiresInternet && !internetConnectivity.isConnected().value) {
            return ActionStepResult(ExecuteActionStatus.REQUIRES_INTERNET, null)
        }

        // this might move quite a bit (just trying to use a helper methods for now)
        val actionTypesAndDefaultClassification = withContext(Dispatchers.IO) {
            workflowRepository.getActionDomainItemTypes(
                action._id,
                action.filter,
                parentInternalDomainItemId
            )
        }
        val actionDomainItemTypes = actionTypesAndDefaultClassification.first
        val defaultClassificationId = actionTypesAndDefaultClassification.second

        info("ExecuteDomainItemAction: startAction found actionDomainItemTypes ${actionDomainItemTypes.size}, continuing")
        // Drill-down runs when there are types or a default classification.
        if (actionDomainItemTypes.isNotEmpty() || defaultClassificationId != null) {
            val result = actionsDrillDownHelper.handleWorkFlowActionEvent(
                actionDomainItemTypes,
                parentInternalDomainItemId,
                defaultClassificationId,
                onNavigateForResult
            )
            info("ExecuteDomainItemAction: startAction result $result")
            // The drill-down result decides the outcome: a created item continues, and null means
            // the user cancelled.
            if (result != null) {
                return ActionStepResult(ExecuteActionStatus.DOMAIN_ITEM_CREATED, result)
            }
            if (result == null) {
                return ActionStepResult(ExecuteActionStatus.CANCELLED, result)
            }
        }

        // related actions with nothing to create are aborted, anything else continues with the status update
        if (action.filter == "RelatedDomainItemType") {
            return ActionStepResult(ExecuteActionStatus.ABORTED, null)
        }

        // A null result skips the relationship step but still applies the action's target status.
        return ActionStepResult(ExecuteActionStatus.DOMAIN_ITEM_CREATED, null)
    }

    private fun scheduleSubmitOperation(domainItemInternalId: Long, actionId: String, userId: String) {
        // Parameters must be populated before the operation is queued.
        val operation = SubmitInstanceOperation()
        operation.populateParameters(
            domainItemInternalId = domainItemInternalId,
            actionId = actionId,
            userId = userId
        )
        // todo navigation: -> eliminate
        // query logic, all the logic related to it, to a database layer, something that we can test independent of these concerns (commands)
        // create new layer.
        GlobalScope.launch {
            // Launched in GlobalScope, so queuing is not cancelled with the collecting flow and
            // may finish after this function returns.
            workHandler.addOperationToQueue(operation)
        }
    }
}
