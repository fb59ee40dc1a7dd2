/*
 * Checks WorkflowRepository.getActions together with DomainItemRepository.processWorkflowInstance,
 * using the fixture's single configured action. A record in "open" is offered "close", and taking
 * that action moves the record to "closed", queues a workflow instance and marks the record
 * unsynced. From "closed" no action is offered. The second test adds an action carrying
 * "Inspection" where "close" has null, and expects it to be typed "Unsupported" while "close" is
 * typed "Status".
 */
package com.welvavex.data.repository.workflow

import com.welvavex.data.repository.RecordsFixture
import com.welvavex.data.repository.domainitem.DomainItemRepository
import com.welvavex.data.repository.domainitem.DomainItemSyncState
import kotlinx.coroutines.runBlocking
import org.junit.Test
import tables.action.Action
import kotlin.test.assertEquals

class WorkflowRepositoryTest {
    private val fixture = RecordsFixture()
    private val records = DomainItemRepository(fixture.databases, now = fixture.now)
    private val workflow = WorkflowRepository(fixture.databases)

    @Test
    fun aWorkflowActionMovesTheRecordOnAndIsQueuedForSync() = runBlocking {
        val draft = records.createEmptyDomainItem(null, fixture.type, null).domainItem
        // An empty field map is enough here because only the status matters.
        val record = records.saveDomainItem(true, draft, emptyMap(), "COMPLETE")!!
        // The server id makes the record count as uploaded, so the UNSYNCED state checked later
        // comes from the action.
        fixture.work.domainItemQueries.updateServerId("S1", record.internalid)

        val actions = workflow.getActions(record.domainitemtype_id, record.domainitemstatus_id)
        assertEquals(listOf("close"), actions.map { it.id })

        // Takes the only offered action by its id.
        records.processWorkflowInstance(record.internalid, actions.single().id)

        val moved = records.getDomainItem(record.internalid)!!.domainItem
        assertEquals("closed", moved.domainitemstatus_id)
        assertEquals(DomainItemSyncState.UNSYNCED, moved.syncStatus)
        val queued = fixture.work.recordsQueries.workflowInstanceQueries.findBySyncStatus(DomainItemSyncState.UNSYNCED).executeAsList().single()
        // The queued instance holds the action, the from status and the to status, in that order.
        assertEquals(listOf("close", "open", "closed"), listOf(queued.action_id, queued.fromstatus_id, queued.tostatus_id))
        // The fixture defines no action leaving "closed", so the list is empty.
        assertEquals(emptyList(), workflow.getActions(moved.domainitemtype_id, moved.domainitemstatus_id))
    }

    @Test
    fun anActionOfAKindThisProgramCannotTakeIsOfferedAsUnsupported() {
        // Same from and to statuses as "close"; only the "Inspection" value differs.
        fixture.config.actionQueries.insertOrReplace(Action("inspect", "Inspect", null, "open", "closed", "Inspection", false, null))

        // Keyed by id so that each action's type can be read directly.
        val actions = workflow.getActions(fixture.type._id, "open").associateBy { it.id }

        assertEquals("Status", actions.getValue("close").type)
        // the record screen shows its unsupported-action dialog for this type instead of moving the record on
        assertEquals("Unsupported", actions.getValue("inspect").type)
    }
}
