/*
 * Checks the attachment flow for one record. The record is saved as COMPLETE and given a server
 * id, then a 2048-byte file from a JUnit TemporaryFolder is added as its attachment. The test
 * reads back the listed entry, its display size and the record's sync state, and finally deletes
 * the attachment. Both repositories share the fixture's clock, and the TemporaryFolder rule
 * removes its files after each test.
 */
package com.welvavex.data.repository.attachments

import com.welvavex.data.repository.RecordsFixture
import com.welvavex.data.repository.domainitem.DomainItemRepository
import com.welvavex.data.repository.domainitem.DomainItemSyncState
import com.welvavex.storage.FileDependenciesHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class AttachmentRepositoryTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val fixture = RecordsFixture()
    private val records = DomainItemRepository(fixture.databases, now = fixture.now)

    @Test
    fun anAttachmentIsAddedListedAndQueuedWithItsRecord() = runBlocking {
        val repository = AttachmentRepository(fixture.databases, FileDependenciesHelper(folder.root.absolutePath), now = fixture.now)
        val record = records.createEmptyDomainItem(null, fixture.type, null).domainItem
        records.saveDomainItem(true, record, emptyMap(), "COMPLETE")
        // The tests expect a server id to take a record out of the unsynced set. The UNSYNCED
        // state asserted below must therefore come from adding the attachment.
        fixture.work.domainItemQueries.updateServerId("S1", record.internalid)

        val photo = folder.newFile("valve.jpg").apply { writeBytes(ByteArray(2048)) }
        // The test expects the PHOTO type and the image/jpeg content type for the "jpg" extension
        // passed here. "a4" is the id of the fixture's date attribute.
        val id = repository.addNewAttachmentEntry(record.internalid, photo.absolutePath, "valve", "jpg", "a4", description = "before")

        val listed = repository.getDomainItemAttachments(record.internalid, "ACTIVE").first().single()
        assertEquals(id, listed.attachmentId)
        assertEquals(AttachmentType.PHOTO, listed.type)
        assertEquals("image/jpeg", listed.contentType)
        assertEquals(2048L, listed.size)
        assertEquals(AttachmentSyncStatus.UNSYNCED, listed.downloaded)
        // 2048 bytes divided by 1024 gives the expected "2 KB".
        assertEquals("2 KB", listed.toListDisplayItem().sizeDisplayText)
        assertEquals(DomainItemSyncState.UNSYNCED, records.getDomainItem(record.internalid)!!.domainItem.syncStatus)

        // never uploaded: deleting removes the entry and its file at once
        repository.markAsDeletedAttachment(record.internalid, id)
        assertTrue(repository.getDomainItemAttachments(record.internalid, "ACTIVE").first().isEmpty())
        assertFalse(photo.exists())
    }
}
