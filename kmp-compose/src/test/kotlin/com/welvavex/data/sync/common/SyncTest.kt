/*
 * Runs end-to-end syncs against the servers StandIns starts, through the Koin graph of a new
 * StandInEnvironment built before each test and closed after it. Each test loads an organisation
 * with OrganisationManager, logs in through a login manager and runs performSync with a
 * SyncTaskSet. It then imitates device edits by writing to the session's work database with SQL
 * queries, syncs again, and checks the local rows and what the server now holds. Server data is
 * read back through CityworksClient or the session's ebuilder API, and some tests drain a
 * WorkHandlerImpl queue instead of only syncing.
 */
package com.welvavex.data.sync.common

import com.welvavex.kmp.cityworks.api.CityworksClient
import com.welvavex.kmp.cityworks.api.models.attachment.WorkOrderAttachmentsApiRequest
import com.welvavex.kmp.cityworks.api.models.activitylink.ByActivityIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.MoveWorkOrderApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspection
import com.welvavex.kmp.cityworks.api.models.inspection.ByIdsApiRequest as InspectionByIds
import com.welvavex.kmp.cityworks.api.models.workorder.SearchApiRequest
import com.welvavex.data.MapLogicHelper
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.PositionMetadataInstance
import com.welvavex.data.repository.TiltTolerance
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.OperationRunner
import com.welvavex.data.repository.util.OperationStatus
import com.welvavex.data.repository.util.operations.FileUploadOperation
import com.welvavex.data.repository.util.WorkHandlerImpl
import com.welvavex.data.repository.util.operations.SubmitInstanceOperation
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.login.CwLoginManagerInterface
import com.welvavex.presenter.login.EbLoginManagerInterface
import com.welvavex.presenter.login.OrganisationManager
import com.welvavex.presenter.login.UnityLoginManagerInterface
import com.welvavex.presenter.settings.SettingsManagerInterface
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Before
import org.junit.Test
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class SyncTest {
    /**
     * lateinit because JUnit builds the environment in setUp. Each test gets its own Koin context,
     * servers and data folder.
     */
    private lateinit var env: StandInEnvironment

    @Before
    fun setUp() {
        env = StandInEnvironment()
    }

    @After
    fun tearDown() = env.close()

    /**
     * Loads the organisation and logs in through UnityLoginManagerInterface, and expects
     * CwLoginManagerInterface to pick CITYWORKS_CONFIG for that user. It returns the user id that
     * every performSync call needs.
     */
    private suspend fun signInToCityworks(): String {
        OrganisationManager().retrieveOrganisation("metro-water")
        val user = assertNotNull(env.get<UnityLoginManagerInterface>().login("planner", "planner", "Metro Water Utility"))
        assertEquals(SyncTaskSet.CITYWORKS_CONFIG, env.get<CwLoginManagerInterface>().getSyncTaskSet(user._id, null).syncTaskSet)
        return user._id
    }

    @Test
    fun `Cityworks sign-in, config sync, then a work sync that sends a new work order and its file, and reads them all`() = runBlocking {
        val userId = signInToCityworks()
        val sync = env.get<SyncInterface>()
        sync.performSync(userId, isInitialSync = false, syncTaskSet = SyncTaskSet.CITYWORKS_CONFIG)
        // The config sync must end COMPLETE and store a last sync timestamp under the key
        // "config".
        assertEquals(SyncStatus.COMPLETE, env.get<SyncState>().syncStatus.value)
        assertNotNull(env.get<SettingsManagerInterface>().getLastSyncTimestamp(userId, "config").first())

        val config = assertNotNull(env.session.configDatabase())
        // From here on the test reads back the synced configuration: the type, the priority
        // descriptions in order, a quick action on the classification, a status with required
        // validation off, and a form tilt tolerance parsed by TiltTolerance.fromString as 5.0.
        val type = assertNotNull(config.domainItemTypeQueries.findById("DIT-WO").executeAsOneOrNull())
        assertEquals(listOf("Urgent", "High", "Normal"), config.domainValueQueries.getDomainValuesByDomainName("WO_PRIORITY").executeAsList().map { it.description })
        assertTrue(config.domainItemClassificationQueries.findById("CLS-WO").executeAsOne().quickActionConfig!!.contains("Locate"))
        assertEquals(false, config.domainItemStatusQueries.findById("CITYWORKS_WORKORDER_OPEN").executeAsOne().enableRequiredValidation)
        assertEquals(5.0, TiltTolerance.fromString(config.formDefinitionQueries.getById("FORM-INSP").executeAsOne().tilt_tolerance!!)?.value)
        // a condition's rating (its colour and rank), as the form scripts and the cards look it up from the domain value
        val poor = config.domainValueQueries.getDomainValuesByDomainName("CONDITION").executeAsList().single { it.code == "POOR" }
        assertEquals("#C62828" to 2L, config.categoryValueQueries.findById(poor.categoryvalue!!).executeAsOne().let { it.colour to it.precedence })
        val work = assertNotNull(env.session.workDatabase())
        // The same sync is expected to bring three records down as SYNCED; these are the base for
        // the six counted after the work sync.
        assertEquals(3, work.domainItemQueries.findBySyncStatus("SYNCED").executeAsList().size)
        val caseRules = work.cWCaseMapLogicQueries.selectAll().executeAsList()
        val mapRules = work.cWMapLogicQueries.selectAll().executeAsList()
        // MapLogicHelper combines the case rules and the map rules for id 501. Its entity types
        // are ZONE and PARK, and canCreateCase refuses even with one id for each.
        assertEquals(setOf("ZONE", "PARK"), MapLogicHelper.getEntityTypesForBusCaseId(501, caseRules, mapRules))
        assertEquals(false, MapLogicHelper.canCreateCase(501, caseRules, mapRules, mapOf("ZONE" to listOf(1), "PARK" to listOf(2))).allow)

        // The first work order's attachment is listed; its file comes when it is opened.
        val listed = work.recordsQueries.domainItemAttachmentQueries.findBySyncStatus("QUEUED_FOR_DOWNLOAD").executeAsList().single()
        // The file is fetched on request. Afterwards the row is SYNCED and file_path points at the
        // downloaded text.
        env.get<AttachmentSyncInterface>().downloadAttachment(listed.server_id!!, listed._id, null, listed.filename, null, type._id)
        val downloaded = work.recordsQueries.domainItemAttachmentQueries.findById(listed._id).executeAsOne()
        assertEquals("SYNCED", downloaded.sync_status)
        assertEquals("Water at the curb since Monday.", File(downloaded.file_path!!).readText())

        // An action taken on that work order (open to in progress) and its attachment deleted on the device.
        val firstOrder = work.domainItemQueries.findByInternalId(listed.related_id).executeAsOne()
        // The workflow instance is queued as UNSYNCED with action, from status and to status. The
        // server is later expected to report the order as INPROG.
        work.recordsQueries.workflowInstanceQueries.insert(firstOrder.internalid, "ACT-WO-START", "OPEN", "INPROG", userId, 0, "UNSYNCED")
        // The attachment row becomes DELETED and UNSYNCED rather than being removed. After the
        // sync the server lists no attachment for the order and the local row is gone.
        work.recordsQueries.domainItemAttachmentQueries.updateStatus("DELETED", "UNSYNCED", 0, listed._id)

        // A work order recorded on the device waits as UNSYNCED until the next work sync sends it.
        // (its Location a point drawn on the map)
        fun point(x: Double, y: Double) = PositionMetaData(mutableListOf(PositionMetadataInstance(x, y, source = "map"))).toJsonElement()
        val values = buildJsonObject { put("Address", "3 Quay St"); put("Comments", "Broken valve box"); put("Priority", "1"); put("Location", point(-105.2702, 40.0151)) }
        // Inserted without a server id and as UNSYNCED. After the work sync, its id is expected to
        // be the one the server assigned.
        work.domainItemQueries.insert(null, null, type.app_id, type._id, null, type.domain_item_classification_id, null, "New", values.toString(),
            null, null, null, null, null, null, "ACTIVE", "UNSYNCED", false, 0, 0)
        // executeAsOne works here only because this is the sole unsynced record at this point; it
        // would throw if there were two.
        val newItem = work.domainItemQueries.findBySyncStatus("UNSYNCED").executeAsOne()
        // A work order from the server whose Comments were edited on the device.
        val hydrant = work.domainItemQueries.findBySyncStatus("SYNCED").executeAsList().single { it.values_json!!.contains("Annual hydrant flushing") }
        // (with its Address, Priority and Status, and a form field that Cityworks does not hold)
        val editedValues = hydrant.values_json!!.replace("Annual hydrant flushing", "Annual hydrant flushing - started").replace("40 Harbor Rd", "42 Harbor Rd")
            .replace("\"Priority\":\"3\"", "\"Priority\":\"1\"").replace("\"Status\":\"OPEN\"", "\"Status\":\"INPROG\",\"Location\":\"by the gate\"")
        work.domainItemQueries.updateValues(editedValues, hydrant.geometry, hydrant.displayname, 0, hydrant.internalid)
        // The edit is queued explicitly by setting the row to UNSYNCED.
        work.domainItemQueries.updateSyncStatus("UNSYNCED", hydrant.internalid)
        // One from the server whose Location was drawn on the device.
        val valve = work.domainItemQueries.findBySyncStatus("SYNCED").executeAsList().single { it.values_json!!.contains("7 Mill Lane") }
        // dropLast(1) removes the object's closing brace so that a Location entry can be appended
        // before a new brace. This relies on values_json ending with "}".
        work.domainItemQueries.updateValues(valve.values_json!!.dropLast(1) + ",\"Location\":${point(-105.28, 40.02)}}", valve.geometry, valve.displayname, 0, valve.internalid)
        work.domainItemQueries.updateSyncStatus("UNSYNCED", valve.internalid)
        // A relationship from the first order to the new record, queued UNSYNCED. On the server it
        // is expected as an activity link whose destId is the new order's id.
        work.domainItemRelationshipQueries.insert(firstOrder.internalid, newItem.internalid, null, "ACTIVE", "UNSYNCED")
        val photo = File.createTempFile("valve-box", ".txt").apply { writeText("photo bytes"); deleteOnExit() }
        // A small text file is attached to the new record as FILE, with its size taken from
        // photo.length(). After the sync the server lists it under the new order.
        work.recordsQueries.domainItemAttachmentQueries.insert(newItem.internalid, "DomainItem", null, null, null, null, "valve-box.txt", "valve-box.txt",
            "txt", photo.absolutePath, "text/plain", photo.length(), "Valve box", "FILE", false, "ACTIVE", "UNSYNCED", 0, 0)
        // A hydrant inspection recorded on the device, and one that another user made on the server.
        val inspectionType = config.domainItemTypeQueries.findById("DIT-INSP").executeAsOne()
        // Inspection values are JSON with a number, a coded condition and text. FlowRate is
        // checked unchanged after the sync.
        work.domainItemQueries.insert(null, null, inspectionType.app_id, inspectionType._id, "OPEN", inspectionType.domain_item_classification_id, null, "Inspection",
            """{"FlowRate":5.0,"Condition":"POOR","Comments":"Cap missing"}""", null, null, null, null, null, null, "ACTIVE", "UNSYNCED", false, 0, 0)
        val inspection = work.domainItemQueries.findBySyncStatus("UNSYNCED").executeAsList().single { it.domainitemtype_id == "DIT-INSP" }
        // A second client, logged in as another user, makes changes the device has not seen. It
        // moves the first order's point and creates an inspection, and that inspection's id is
        // returned for the lookup below.
        val othersInspection = CityworksClient(env.standIns.cityworksUrl).use { server ->
            server.login("inspector", "inspector")
            // and a work order that another user moved
            server.getWorkOrder().move(MoveWorkOrderApiRequest(wkid = 4326, workOrderId = firstOrder.id!!.toInt(), x = -105.29, y = 40.03))
            server.getInspection().create(CreateInspection(entityType = "HYDRANT")).value?.inspectionId
        }
        // The work sync sends every unsynced row and reads the server's changes back.
        sync.performSync(userId, isInitialSync = false, syncTaskSet = SyncTaskSet.WORK)
        assertEquals(SyncStatus.COMPLETE, env.get<SyncState>().syncStatus.value)

        assertEquals(emptyList(), work.domainItemQueries.findBySyncStatus("UNSYNCED").executeAsList())
        // Six SYNCED records: the three from the config sync, the new order, the device inspection
        // and the inspection created on the server.
        assertEquals(6, work.domainItemQueries.findBySyncStatus("SYNCED").executeAsList().size)
        val sentInspection = work.domainItemQueries.findByInternalId(inspection.internalid).executeAsOne()
        assertTrue(sentInspection.values_json!!.contains("\"FlowRate\":5.0"))
        // findById looks up by server id, so the inspection created on the server is found under
        // its inspectionId.
        assertEquals("DIT-INSP", work.domainItemQueries.findById(othersInspection.toString()).executeAsOne().domainitemtype_id)
        // The new order now has a server id, used below to query the server.
        val sentId = assertNotNull(work.domainItemQueries.findByInternalId(newItem.internalid).executeAsOne().id)
        CityworksClient(env.standIns.cityworksUrl).use { server ->
            server.login("inspector", "inspector")
            assertEquals(4, server.getWorkOrder().search(SearchApiRequest()).value?.size)
            val files = server.getAttachments().workOrderAttachments(WorkOrderAttachmentsApiRequest(workOrderIds = listOf(sentId)))?.value
            assertEquals(listOf("valve-box.txt"), files?.map { it.attachment })
            assertEquals(listOf(sentId), server.getActivityLink().byActivityIds(ByActivityIdsApiRequest(listOf(firstOrder.id!!))).value?.map { it.destId })
            // The saved query "Open work orders" lists the records that its search finds.
            val open = server.getWorkOrder().search(SearchApiRequest(status = listOf("OPEN"))).value.orEmpty()
            // Saved query 1 must list exactly the records whose server ids the OPEN search
            // returns. Sets are compared, so order does not matter.
            val listedOpen = work.recordsQueries.savedQueryDomainItemQueries.findDomainItemIdsByQuery(1).executeAsList()
            assertTrue(listedOpen.isNotEmpty())
            assertEquals(open.toSet(), listedOpen.map { work.domainItemQueries.findByInternalId(it).executeAsOne().id }.toSet())
            // The queued action reached the server as the order's INPROG status, and the device
            // inspection arrived with status OPEN.
            assertEquals("INPROG", server.getWorkOrder().byIds(ByIdsApiRequest(listOf(firstOrder.id!!))).value?.single()?.status)
            assertEquals("OPEN", server.getInspection().byIds(InspectionByIds(listOf(sentInspection.id!!.toInt()))).value?.single()?.status)
            val edited = server.getWorkOrder().byIds(ByIdsApiRequest(listOf(hydrant.id!!))).value?.single()
            // The edited text lands in comments while description stays null.
            assertEquals("Annual hydrant flushing - started" to null, edited?.comments to edited?.description)
            assertEquals(listOf("42 Harbor Rd", "1", "INPROG"), listOf(edited?.address, edited?.priority, edited?.status))
            // The plain-text Location, which has no server field here, stays in the local JSON
            // after the order is read back.
            assertTrue(work.domainItemQueries.findByInternalId(hydrant.internalid).executeAsOne().values_json!!.contains("\"Location\":\"by the gate\""))
            // the points reach Cityworks as the work orders' X/Y, and the one moved there reaches the device
            val points = server.getWorkOrder().byIds(ByIdsApiRequest(listOf(sentId, valve.id!!))).value.orEmpty().map { it.x to it.y }
            // The new order's point and the valve's drawn point reach the server as x and y,
            // returned in the order of the ids asked for.
            assertEquals(listOf(-105.2702 to 40.0151, -105.28 to 40.02), points)
            // The other user's move comes back into the first order's JSON as an x/y object.
            assertTrue(work.domainItemQueries.findByInternalId(firstOrder.internalid).executeAsOne().values_json!!.contains("{\"x\":-105.29,\"y\":40.03}"))
            // as the point the map draws it at
            assertEquals("{\"x\":-105.29,\"y\":40.03,\"spatialReference\":{\"wkid\":4326}}", work.domainItemQueries.findByInternalId(firstOrder.internalid).executeAsOne().geometry)
            // The attachment deleted on the device is gone from the server.
            assertEquals(emptyList(), server.getAttachments().workOrderAttachments(WorkOrderAttachmentsApiRequest(workOrderIds = listOf(firstOrder.id!!)))?.value.orEmpty())
        }
        // After the sync, the relationship and the workflow instance are SYNCED and the deleted
        // attachment row is removed locally.
        assertEquals(listOf("SYNCED"), work.domainItemRelationshipQueries.findByParent(firstOrder.internalid).executeAsList().map { it.sync_status })
        assertEquals(listOf("SYNCED"), work.recordsQueries.workflowInstanceQueries.findByDomainItem(firstOrder.internalid).executeAsList().map { it.sync_status })
        assertEquals(null, work.recordsQueries.domainItemAttachmentQueries.findById(listed._id).executeAsOneOrNull())
    }

    @Test
    fun `a sync cancelled halfway ends as cancelled and stores no configuration`() = runBlocking {
        val userId = signInToCityworks()
        // The platform waits five seconds before answering the configuration request, so the sync
        // is still running when it is cancelled after 300 ms.
        env.standIns.platform.configurationDelayMillis = 5_000
        val sync = env.get<SyncInterface>()
        sync.performSync(userId, isInitialSync = true, syncTaskSet = SyncTaskSet.CITYWORKS_CONFIG)
        // With isInitialSync true, performSync returns while the sync is still INPROGRESS, so the
        // test has to poll for its end.
        assertEquals(SyncStatus.INPROGRESS, env.get<SyncState>().syncStatus.value)
        delay(300)
        sync.cancelSync()
        // Polls every 20 ms for CANCELLED; withTimeout fails the test if the state is not reached
        // within three seconds.
        withTimeout(3_000) {
            while (env.get<SyncState>().syncStatus.value != SyncStatus.CANCELLED) delay(20)
        }
        // The cancelled sync leaves no domain item type stored, and shouldSync still reports true,
        // so the sync will be asked for again.
        assertEquals(emptyList(), assertNotNull(env.session.configDatabase()).domainItemTypeQueries.selectAll().executeAsList())
        assertTrue(sync.shouldSync(userId))
    }

    @Test
    fun `an e-Builder workflow's link to another comes with its details, under the form's relation field`() = runBlocking {
        OrganisationManager().retrieveOrganisation("harbor-construct")
        // login returns a Result, and getOrThrow fails the test with the login's own error.
        val user = env.get<EbLoginManagerInterface>().login("demo", "demo", "ACC-1", "Harbor Construction").getOrThrow()
        val sync = env.get<SyncInterface>()
        sync.performSync(user._id, isInitialSync = false, syncTaskSet = SyncTaskSet.EBUILDER_CONFIG)
        val work = assertNotNull(env.session.workDatabase())
        val records = env.get<DomainItemRepositoryInterface>()
        // The config sync already stored this workflow, so it is found by its server id.
        val drainage = work.domainItemQueries.findById("RFI-0002").executeAsOne()
        // the RFI form's relation field on e-Builder's process lookup "related" (platform seed)
        val field = assertNotNull(env.session.configDatabase()).attributeDefinitionQueries.findByFormDefinitionId("FORM-RFI").executeAsList().single { it.columnname == "related" }

        // the sync read the workflows' details with their links; opening the drainage request reads them again (one link stays)
        records.loadDomainItemDetailsFromServer("RFI-0002")
        sync.performSync(user._id, isInitialSync = false, syncTaskSet = SyncTaskSet.WORK)
        assertEquals(SyncStatus.COMPLETE, env.get<SyncState>().syncStatus.value)
        // getRelatedDomainItems is a flow. first { it.isNotEmpty() } waits up to five seconds for
        // a non-empty map.
        val related = withTimeout(5_000) { records.getRelatedDomainItems(drainage.internalid).first { it.isNotEmpty() } }
        // the record screen finds them under the id of the form's field
        assertEquals(mapOf(field.id to listOf("RFI-0001")), related.mapValues { (_, items) -> items.map { it.domainItem.id } })
    }

    @Test
    fun `an action queued on an e-Builder workflow runs through its runner and reaches e-Builder with the values`() = runBlocking {
        OrganisationManager().retrieveOrganisation("harbor-construct")
        val user = env.get<EbLoginManagerInterface>().login("demo", "demo", "ACC-1", "Harbor Construction").getOrThrow()
        env.get<SyncInterface>().performSync(user._id, isInitialSync = false, syncTaskSet = SyncTaskSet.EBUILDER_CONFIG)
        val work = assertNotNull(env.session.workDatabase())
        val rfi = work.domainItemQueries.findById("RFI-0001").executeAsOne()
        // The answer is written into the record's JSON and the row is marked unsynced, as an edit
        // on the device would be.
        work.domainItemQueries.updateValues("""{"answer":"Elastomeric"}""", null, rfi.displayname, 0, rfi.internalid)
        work.domainItemQueries.setSyncStatusToUnsynced(rfi.internalid)
        // a link made on the device: the request points at the drainage one through its field "related"
        val drainage = work.domainItemQueries.findById("RFI-0002").executeAsOne()
        // The relationship names the field "related". The server is expected to receive the
        // drainage id as that field's hiddenValue.
        work.domainItemRelationshipQueries.insert(rfi.internalid, drainage.internalid, "related", "ACTIVE", "UNSYNCED")

        // The handler gets a lambda returning every OperationRunner bound in Koin, and each
        // operation is run through one of them.
        val handler = WorkHandlerImpl({ env.koin.getAll<OperationRunner>() })
        // The operation is given the record's internalid, the action "answer" and the user id. The
        // loop below waits until the queue is empty.
        handler.addOperationToQueue(SubmitInstanceOperation().apply { populateParameters(rfi.internalid, "answer", user._id) })
        withTimeout(5_000) { while (handler.operations.value.isNotEmpty()) delay(20) }

        assertEquals("SYNCED", work.domainItemQueries.findByInternalId(rfi.internalid).executeAsOne().sync_status)
        // The submitted action is recorded as a workflow instance and ends SYNCED.
        assertEquals(listOf("answer" to "SYNCED"), work.recordsQueries.workflowInstanceQueries.findByDomainItem(rfi.internalid).executeAsList().map { it.action_id to it.sync_status })
        val sent = assertNotNull(env.session.ebuilder).workflow.getWorkflowInstanceDetails(user._id, "P-100", "RFI-0001")
        assertEquals("Elastomeric", sent.mainSections.flatMap { it.values }.single { it.fieldId == "answer" }.value)
        assertEquals("RFI-0002", sent.mainSections.flatMap { it.values }.single { it.fieldId == "related" }.hiddenValue)
        assertEquals(listOf("SYNCED"), work.domainItemRelationshipQueries.findByParent(rfi.internalid).executeAsList().map { it.sync_status })
        assertEquals(emptyList(), sent.actions.orEmpty(), "the answer completes the request")

        // A marked-up photo queued for upload reaches the project's Photos folder.
        env.get<CredentialsServiceInterface>().projectId = "P-100"
        val photo = File.createTempFile("pier-2", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)); deleteOnExit() }
        handler.addOperationToQueue(FileUploadOperation().apply {
            // fileSize is the string "3", matching the three bytes written to the file.
            populateProperties(localPath = photo.absolutePath, remoteFileName = "Pier 2.png", cloudFolderId = "P-100-photos", entryId = null, cloudPath = "", fileSize = "3")
        })
        // This wait ends once every operation is FAILED or the queue is empty, because any on an
        // empty list is false. The next line then requires that no operation is left with a
        // lastError.
        withTimeout(5_000) { while (handler.operations.value.any { it.status != OperationStatus.FAILED }) delay(20) }
        assertEquals(emptyList(), handler.operations.value.map { it.lastError })
        val photos = assertNotNull(env.session.ebuilder).document.getFolder(user._id, "P-100", "P-100-photos")
        assertEquals(listOf("Pier 2.png" to 3L), photos.files.map { it.name to it.size })
    }
    @Test
    fun `new e-Builder requests are started once and submitted, and one that e-Builder refuses waits while the others go`() = runBlocking {
        OrganisationManager().retrieveOrganisation("harbor-construct")
        val user = env.get<EbLoginManagerInterface>().login("demo", "demo", "ACC-1", "Harbor Construction").getOrThrow()
        val sync = env.get<SyncInterface>()
        sync.performSync(user._id, isInitialSync = false, syncTaskSet = SyncTaskSet.EBUILDER_CONFIG)
        val work = assertNotNull(env.session.workDatabase())
        // Inserts an unsynced record with the subject as its display name and in its JSON, then
        // returns the internalid found among the unsynced rows by that display name. single throws
        // if two rows share a subject.
        fun newRfi(subject: String): Long {
            work.domainItemQueries.insert(null, null, "P-100", "WT-RFI", "DRAFT", "CLS-RFI", null, subject, """{"subject":"$subject","question":"Which?"}""",
                null, null, null, null, null, null, "ACTIVE", "UNSYNCED", false, 0, 0)
            return work.domainItemQueries.findBySyncStatus("UNSYNCED").executeAsList().single { it.displayname == subject }.internalid
        }
        val blank = newRfi("") // e-Builder answers 400 "Required: Subject"
        val sealant = newRfi("Joint sealant type")
        val drainage = work.domainItemQueries.findById("RFI-0002").executeAsOne()
        // An answer edited on an existing workflow, queued for the same work sync.
        work.domainItemQueries.updateValues("""{"answer":"Two outlets per span."}""", null, drainage.displayname, 0, drainage.internalid)
        work.domainItemQueries.setSyncStatusToUnsynced(drainage.internalid)

        // The form's Submit queues the new request ("SaveDraft" on a create) as the work sync starts.
        val handler = WorkHandlerImpl({ env.koin.getAll<OperationRunner>() })
        // Only the sealant request goes through the handler. The blank request and the drainage
        // edit are left to the work sync started next.
        handler.addOperationToQueue(SubmitInstanceOperation().apply { populateParameters(sealant, "SaveDraft", user._id) })
        sync.performSync(user._id, isInitialSync = false, syncTaskSet = SyncTaskSet.WORK)
        // Waits, for at most ten seconds, until the handler's queue is empty and the sync has left
        // INPROGRESS.
        withTimeout(10_000) { while (handler.operations.value.isNotEmpty() || env.get<SyncState>().syncStatus.value == SyncStatus.INPROGRESS) delay(20) }

        // The refused request makes the sync end FAILED and stays UNSYNCED, while the drainage
        // answer and the sealant request still reach the server.
        assertEquals(SyncStatus.FAILED, env.get<SyncState>().syncStatus.value)
        assertEquals("UNSYNCED", work.domainItemQueries.findByInternalId(blank).executeAsOne().sync_status)
        val api = assertNotNull(env.session.ebuilder).workflow
        val answer = api.getWorkflowInstanceDetails(user._id, "P-100", "RFI-0002").mainSections.flatMap { it.values }.single { it.fieldId == "answer" }
        assertEquals("Two outlets per span.", answer.value)
        val started = api.getWorkflows(user._id, "P-100", "", "", 1, 200, "").toList().filter { it.subject == "Joint sealant type" }
        // The sealant workflow is started exactly once and is ACTIVE.
        assertEquals(listOf(com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceStatus.ACTIVE), started.map { it.status })
        val sent = work.domainItemQueries.findByInternalId(sealant).executeAsOne()
        // The local row takes the started workflow's id as both its id and its externalid.
        assertEquals(started.single().id to started.single().id, sent.id to sent.externalid)
        assertEquals("ACTIVE", sent.domainitemstatus_id)
        // Tried again at the next sync, the refused request's workflow is not started a second time.
        sync.performSync(user._id, isInitialSync = false, syncTaskSet = SyncTaskSet.WORK)
        assertEquals(1, api.getWorkflows(user._id, "P-100", "", "", 1, 200, "").toList().count { it.subject.isNullOrEmpty() })
        // and it is read back as the request itself, not as a second record
        assertEquals(emptyList(), work.domainItemQueries.findById(work.domainItemQueries.findByInternalId(blank).executeAsOne().externalid!!).executeAsList())
    }

    @Test
    fun `an e-Builder config sync keeps when each project was last opened`() = runBlocking {
        OrganisationManager().retrieveOrganisation("harbor-construct")
        val user = env.get<EbLoginManagerInterface>().login("demo", "demo", "ACC-1", "Harbor Construction").getOrThrow()
        val sync = env.get<SyncInterface>()
        sync.performSync(user._id, isInitialSync = false, syncTaskSet = SyncTaskSet.EBUILDER_CONFIG)
        // the project list opened the pump station project
        val config = assertNotNull(env.session.configDatabase())
        // Epoch milliseconds written to application row P-200.
        config.applicationQueries.updateLastOpened(1_767_225_600_000, "P-200")
        sync.performSync(user._id, isInitialSync = false, syncTaskSet = SyncTaskSet.EBUILDER_CONFIG)
        assertEquals(SyncStatus.COMPLETE, env.get<SyncState>().syncStatus.value)
        // After the second config sync, P-200 must still hold the locally written lastOpened
        // value.
        assertEquals(1_767_225_600_000, config.applicationQueries.findById("P-200").executeAsOne().lastOpened)
    }
}
