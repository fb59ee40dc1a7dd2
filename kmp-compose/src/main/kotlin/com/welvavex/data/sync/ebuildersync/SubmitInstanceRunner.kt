package com.welvavex.data.sync.ebuildersync

import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.OperationRunner
import com.welvavex.data.repository.util.OperationType
import com.welvavex.data.repository.util.operations.Operation
import com.welvavex.data.repository.util.operations.SubmitInstanceOperation
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.login.BackendSession

/**
 * Runs a queued [SubmitInstanceOperation]: the action is taken on the record on the device (its new status
 * and a workflow instance row, first attempt only), then the record goes to e-Builder with that action.
 */
class SubmitInstanceRunner(
    private val session: BackendSession,
    private val credentials: CredentialsServiceInterface,
    private val domainItems: () -> DomainItemRepositoryInterface,
) : OperationRunner {
    override val type = OperationType.SUBMIT_INSTANCE

    override suspend fun run(operation: Operation): Boolean {
        val submit = operation as SubmitInstanceOperation
        if (submit.attempts <= 1) domainItems().processWorkflowInstance(submit.domainItemInternalId, submit.actionId)
        val work = checkNotNull(session.workDatabase()) { "No user databases are open" }
        val item = checkNotNull(work.domainItemQueries.findByInternalId(submit.domainItemInternalId).executeAsOneOrNull()) {
            "No record ${submit.domainItemInternalId}"
        }
        val api = checkNotNull(session.ebuilder) { "Not signed in to e-Builder" }
        EbuilderSync(api, submit.userId, checkNotNull(credentials.accountId) { "No account id" }).send(item, work, submit.actionId)
        return true
    }
}
