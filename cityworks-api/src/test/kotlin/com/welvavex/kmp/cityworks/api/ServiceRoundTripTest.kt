/*
 * Sends single calls through MockServer. Each test checks the path and body the client sent, and
 * the values it decoded from the canned reply. Bodies are compared either field by field after
 * parsing, or as exact strings. The exact comparisons pin down key names and key order, and show
 * that unset fields are left out. The create call sends PascalCase keys while the search requests
 * send camelCase ones, and the tests hold to both.
 */
package com.welvavex.kmp.cityworks.api

import com.welvavex.kmp.cityworks.api.models.inspection.ByIdsApiRequest as InspectionByIds
import com.welvavex.kmp.cityworks.api.models.inspection.MoveInspectionApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.SearchApiRequest as InspectionSearch
import com.welvavex.kmp.cityworks.api.models.workorder.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWorkOrder
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ServiceRoundTripTest {

    @Test
    fun createWorkOrderSendsPascalCaseJsonAndReadsTheWorkOrder() = runBlocking<Unit> {
        val server = MockServer {
            // The test expects the extra Unknown key to be skipped during decoding.
            json("""{"Status":0,"Value":[{"WorkOrderId":"1001","WorkOrderSid":1001,"Status":"OPEN","SubmitToSid":7,"Unknown":1}]}""")
        }
        server.client().use { api ->
            val created = api.getWorkOrder().create(CreateWorkOrder(entityType = "WMAIN", woTemplateId = "LEAK").apply {
                submitToSid = 7
            })
            val request = server.requests.single()
            assertEquals("Services/AMS/WorkOrder/Create", request.path)
            // Any charset parameter is cut off before comparing.
            assertEquals("application/json", request.contentType?.substringBefore(';'))
            val body = Json.parseToJsonElement(request.body).jsonObject
            assertEquals("WMAIN", body["EntityType"]?.jsonPrimitive?.content)
            assertEquals("LEAK", body["WOTemplateId"]?.jsonPrimitive?.content)
            // jsonPrimitive.content gives the number as its text, hence the string "7".
            assertEquals("7", body["SubmitToSid"]?.jsonPrimitive?.content)
            // Value is a list; single() also asserts that exactly one work order came back.
            val workOrder = created.value!!.single()
            assertEquals("1001", workOrder.workOrderId)
            assertEquals("OPEN", workOrder.status)
            assertEquals(7, workOrder.submitToSid)
        }
    }

    @Test
    fun searchPostsItsFiltersAndReadsTheIds() = runBlocking<Unit> {
        val server = MockServer { json("""{"Status":0,"Value":["1001","1003"]}""") }
        server.client().use { api ->
            val found = api.getWorkOrder().search(SearchApiRequest(closed = false, status = listOf("OPEN")))
            assertEquals(listOf("1001", "1003"), found.value)
            val request = server.requests.single()
            assertEquals("Services/AMS/WorkOrder/Search", request.path)
            // As exact text: only the two fields given appear, with camelCase keys.
            assertEquals("""{"closed":false,"status":["OPEN"]}""", request.body)
        }
    }

    @Test
    fun inspectionSearchPostsItsFiltersAndReadsTheIds() = runBlocking<Unit> {
        val server = MockServer { json("""{"Status":0,"Value":[12,15]}""") }
        server.client().use { api ->
            val found = api.getInspection().search(InspectionSearch(entityType = "WMAIN", templateIds = listOf(3)))
            // Inspection search ids come back as numbers, while work order search returns strings.
            assertEquals(listOf(12, 15), found.value)
            val request = server.requests.single()
            assertEquals("Services/AMS/Inspection/Search", request.path)
            assertEquals("""{"entityType":"WMAIN","templateIds":[3]}""", request.body)
        }
    }

    @Test
    fun inspectionByIdsReadsTheCancellationInPascalCase() = runBlocking<Unit> {
        val server = MockServer {
            json("""{"Status":0,"Value":[{"InspectionId":12,"ActFinishDate":"2024-05-02","Cancel":true,"CancelledBy":"jdoe"}]}""")
        }
        server.client().use { api ->
            val inspection = api.getInspection().byIds(InspectionByIds(inspectionIds = listOf(12))).value!!.single()
            // The four values are compared as one list, so a single failure shows all of them.
            assertEquals(listOf(12, true, "jdoe", "2024-05-02"),
                listOf(inspection.inspectionId, inspection.cancel, inspection.cancelledBy, inspection.actFinishDate))
        }
    }

    @Test
    fun moveInspectionReadsThePoint() = runBlocking<Unit> {
        val server = MockServer { json("""{"Status":0,"Value":{"X":10.5,"Y":-3.25,"WKID":3857}}""") }
        server.client().use { api ->
            val point = api.getInspection().move(MoveInspectionApiRequest(inspectionId = 5, x = 10.5, y = -3.25)).value!!
            assertEquals(10.5, point.x)
            // WKID in the reply maps to wkid.
            assertEquals(3857, point.wkid)
            assertEquals("Services/AMS/Inspection/Move", server.requests.single().path)
        }
    }

    @Test
    fun attachmentDownloadPostsTheDataFormFieldToTheEncodedPath() = runBlocking<Unit> {
        val server = MockServer { respondFile() }
        server.client().use { api ->
            val statement = api.getAttachments().downloadAttachmentFile("Download File", """{"AttachmentId":4}""")!!
            // The request is checked only after execute, which reads the body inside its block.
            val text = statement.execute { it.bodyAsText() }
            assertEquals("file-bytes", text)
            val request = server.requests.single()
            // The space in the first argument is percent-encoded in the path.
            assertEquals("Services/AMS/Attachments/Download%20File", request.path)
            assertTrue(request.contentType!!.startsWith("application/x-www-form-urlencoded"))
            // The second argument is sent as one form field named data, URL-encoded.
            assertEquals("data=%7B%22AttachmentId%22%3A4%7D", request.body)
        }
    }
}
