/*
 * Exercises DomainItemRepository and DomainItemDataHelper against the fixture's databases. It
 * covers creating a draft, filling and saving form fields, re-reading them, list ordering and
 * filters, discarding drafts versus marking uploaded records deleted, and looking up statuses by
 * type prefix. Upload state is read straight from the work database through unsyncedIds. An upload
 * that already happened is imitated with updateServerId, which the tests expect to take a record
 * out of that set. Form fields are a map keyed by column name, and their values are edited in
 * place before the map is passed to saveDomainItem.
 */
package com.welvavex.data.repository.domainitem

import com.welvavex.data.repository.RecordsFixture
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import tables.forms.DomainValue

class DomainItemRepositoryTest {
    private val fixture = RecordsFixture()
    private val repository = DomainItemRepository(fixture.databases, now = fixture.now)
    private val helper = DomainItemDataHelper(fixture.databases)

    // what the work sync uploads
    private fun unsyncedIds() = fixture.work.domainItemQueries.findBySyncStatus(DomainItemSyncState.UNSYNCED).executeAsList().map { it.internalid }

    /**
     * Builds the field map for a stored record from its values and the definitions of form "form",
     * the form of the fixture's only type.
     */
    private fun fieldsOf(item: DomainItemData) =
        helper.getDomainItemFormAttributes(item, helper.getFormAttributeDefinitions("form"))

    @Test
    fun aRecordIsCreatedAndEditedWithItsFormValuesAndQueuedForSync() = runBlocking {
        val draft = repository.createEmptyDomainItem(null, fixture.type, null).domainItem
        assertEquals(DomainItemStatus.DRAFT, draft.status)
        // A new record starts in DRAFT, and drafts stay out of the upload set until saved with
        // another status.
        assertFalse(draft.internalid in unsyncedIds(), "a draft is not uploaded")

        val definitions = helper.getFormAttributeDefinitions("form")
        // Defaults are resolved for type "wo" and then handed to getNewDomainItemFormAttributes.
        // That is how quantity starts at 1L from the definition's "1".
        val defaults = helper.getDefaultValues("wo", definitions)
        val fields = helper.getNewDomainItemFormAttributes("wo", definitions, defaults, draft, emptyMap(), null)
        assertEquals(1L, fields.getValue("quantity").value, "the configured default, typed")
        fields.getValue("title").value = "Broken valve"
        fields.getValue("priority").value = "HIGH"
        // The date is set as epoch milliseconds. Read back later, it is expected as a
        // kotlinx.datetime Instant of the same moment.
        fields.getValue("due").value = 1_700_000_000_000L
        // The save returns the stored row, which carries the display name and the parsed
        // values_json checked next.
        val saved = repository.saveDomainItem(true, draft, fields, DomainItemStatus.COMPLETE)!!

        assertEquals("Broken valve", saved.displayname, "the type's display field names the record")
        // A coded value is stored under its code as a JSON string primitive, not under its display
        // name.
        assertEquals(JsonPrimitive("HIGH"), saved.values_json!!.valuesMap!!["priority"])
        assertTrue(saved.internalid in unsyncedIds())

        // the sync uploaded it; an edit queues it again
        fixture.work.domainItemQueries.updateServerId("S1", saved.internalid)
        assertFalse(saved.internalid in unsyncedIds())
        val edited = fieldsOf(repository.getDomainItem(saved.internalid)!!.domainItem)
        assertEquals(kotlinx.datetime.Instant.fromEpochMilliseconds(1_700_000_000_000L), edited.getValue("due").value, "a stored date as the form's date fields read it")
        edited.getValue("quantity").value = 7L
        // The edit is applied to a freshly read domainItem. The record is expected back in the
        // unsynced set afterwards even though it had a server id.
        repository.saveDomainItem(false, repository.getDomainItem(saved.internalid)!!.domainItem, edited, DomainItemStatus.COMPLETE)

        val reread = fieldsOf(repository.getDomainItem(saved.internalid)!!.domainItem)
        assertEquals(7L, reread.getValue("quantity").value)
        assertEquals("HIGH", reread.getValue("priority").value)
        // The code "HIGH" is kept as the value. Its display name is looked up in the definition's
        // customFieldValueInfos, keyed by code.
        assertEquals("High", reread.getValue("priority").attributeDefinition.customFieldValueInfos!!["HIGH"]!!.displayValue)
        assertTrue(saved.internalid in unsyncedIds())
    }

    @Test
    fun aQueryListsTheClassificationsRecordsNewestChangeFirstAndFiltersThem() = runBlocking {
        // Local helper that creates a draft, sets title, priority and due, saves it as COMPLETE
        // and returns its internalid. It is not a suspend function, so it nests runBlocking inside
        // the test's own runBlocking.
        fun save(title: String, priority: String, due: Long): Long {
            val draft = runBlocking { repository.createEmptyDomainItem(null, fixture.type, null).domainItem }
            val fields = fieldsOf(draft)
            fields.getValue("title").value = title
            fields.getValue("priority").value = priority
            fields.getValue("due").value = due
            return runBlocking { repository.saveDomainItem(true, draft, fields, DomainItemStatus.COMPLETE)!!.internalid }
        }
        val a = save("A", "HIGH", 100)
        val b = save("B", "LOW", 200)
        val c = save("C", "HIGH", 300)

        // A, B and C are saved in that order with rising clock values, so newest change first
        // gives C, B, A.
        assertEquals(listOf("C", "B", "A"), repository.getDomainItemsList().first().map { it.title })

        val filters = listOf(
            FilterOption(columnName = "priority", subFilterItems = listOf(SubFilterItem("HIGH", "High", isChecked = true), SubFilterItem("LOW", "Low"))),
            FilterOption(columnName = "due", fieldType = FieldType.DATE, fromDate = 150, toDate = 400),
        )
        // Both filters must hold. Priority keeps only checked codes (HIGH), and due must lie from
        // 150 to 400. A (HIGH, 100) fails the date range, B (LOW, 200) fails the priority, and
        // only C (HIGH, 300) passes.
        val matching = listOf(a, b, c).filter { repository.doesDomainItemMatchFilterConfig(it, false, filters) }
        assertEquals(listOf(c), matching)

        val configHelper = FilterConfigHelper()
        // isFilterApplied reports false for "cls" until setFilterOptions stores a list under that
        // classification id.
        assertFalse(configHelper.isFilterApplied("cls"))
        configHelper.setFilterOptions("cls", filters)
        assertTrue(configHelper.isFilterApplied("cls"))
    }

    @Test
    fun onlyDraftsAreDiscardedAndUploadedRecordsAreDeletedThroughTheSync() = runBlocking {
        val draft = repository.createEmptyDomainItem(null, fixture.type, null).domainItem
        val fields = fieldsOf(draft).also { it.getValue("title").value = "T" }
        val saved = repository.saveDomainItem(true, draft, fields, DomainItemStatus.COMPLETE)!!
        // A record saved as COMPLETE is not a draft. deleteDraftedDomainItem returns false and
        // leaves the record readable.
        assertFalse(repository.deleteDraftedDomainItem(saved.internalid))

        val other = repository.createEmptyDomainItem(null, fixture.type, null).domainItem
        // A fresh draft is removed outright: the call returns true and getDomainItem then gives
        // null.
        assertTrue(repository.deleteDraftedDomainItem(other.internalid))
        assertNull(repository.getDomainItem(other.internalid))

        fixture.work.domainItemQueries.updateServerId("S9", saved.internalid)
        // Once the record has a server id, deletion is a status change to DELETED rather than a
        // removal, and the record rejoins the unsynced set.
        repository.markDomainItemForDeletion(saved.internalid)
        val deleted = repository.getDomainItem(saved.internalid)!!.domainItem
        assertEquals(DomainItemStatus.DELETED, deleted.status)
        assertTrue(saved.internalid in unsyncedIds())
    }

    @Test
    fun aStatusConfiguredWithoutRequiredValidationIsFoundUnderItsTypesPrefix() = runBlocking {
        // Status rows live in domain "statuses" with ids "wo_open" and "wo_closed". Only the first
        // has JSON, and it switches required validation off.
        fixture.config.domainValueQueries.insertOrReplace(
            DomainValue("wo_open", "statuses", "open", "Open", null, 0, """{"enableRequiredValidation":false}"""),
        )
        fixture.config.domainValueQueries.insertOrReplace(DomainValue("wo_closed", "statuses", "closed", "Closed", null, 1, null))
        val record = repository.createEmptyDomainItem(null, fixture.type, null).domainItem
        // The lookup id is this prefix, an underscore and the status code. The record's own status
        // is used first, so it resolves to the row for "open".
        val prefix = repository.getDomainItemStatusPrefix(record)

        assertFalse(repository.getDomainItemStatusById("${prefix}_${record.domainitemstatus_id}")!!.enableRequiredValidation)
        assertTrue(repository.getDomainItemStatusById("${prefix}_closed")!!.enableRequiredValidation, "checked unless turned off")
    }
}
