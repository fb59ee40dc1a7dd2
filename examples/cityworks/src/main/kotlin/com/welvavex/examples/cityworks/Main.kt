/*
 * Runs a full Cityworks work-order round trip against a CityworksStub that knows one user. The
 * CityworksClient logs in, creates a work order from a template with extra fields, searches open
 * orders submitted to 7 and loads them by id to print them. The client is closed by `use`. The
 * stub stops in `finally`, even when a check or error() throws.
 */
package com.welvavex.examples.cityworks

import com.welvavex.kmp.cityworks.api.CityworksClient
import com.welvavex.kmp.cityworks.api.getErrorOrWarningMessages
import com.welvavex.kmp.cityworks.api.models.workorder.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWorkOrder
import com.welvavex.stubs.cityworks.CityworksStub
import kotlinx.coroutines.runBlocking

/**
 * The host's part: log in to a Cityworks server, create a work order, then search for it.
 * The server is the stand-in from stubs/cityworks, started here on a free loopback port.
 */
fun main() = runBlocking {
    // Only the "planner" user with this password can log in.
    val stub = CityworksStub(users = mapOf("planner" to "planner-pass"))
    val port = stub.start(0)
    try {
        // `use` closes the client when the block ends, whether it returns or throws.
        CityworksClient("http://127.0.0.1:$port/").use { api ->
            val login = api.login("planner", "planner-pass")
            // A stored token is the sign of success; otherwise the server's error or warning
            // messages are reported.
            check(api.token != null) { "login failed: ${getErrorOrWarningMessages(login)}" }
            println("Logged in as ${login.value?.loginName}")

            val workOrders = api.getWorkOrder()
            val created = workOrders.create(CreateWorkOrder(entityType = "WMAIN", woTemplateId = "LEAK").apply {
                address = "12 Main St"
                comments = "Water leaking at the curb"
                priority = "2"
                submitToSid = 7
            })
            // Creation returns a list; the first entry is the new order, and an empty or null list
            // fails with the messages.
            val workOrder = created.value?.firstOrNull() ?: error("create failed: ${getErrorOrWarningMessages(created)}")
            println("Created work order ${workOrder.workOrderId} (${workOrder.status}) at ${workOrder.address}")

            val found = workOrders.search(SearchApiRequest(status = listOf("OPEN"), submitToSid = listOf(7)))
            println("Open work orders submitted to 7: ${found.value}")
            // The ids found by the search are loaded in full; a null value prints nothing.
            workOrders.byIds(ByIdsApiRequest(found.value)).value.orEmpty().forEach {
                println("  ${it.workOrderId}: ${it.comments} (priority ${it.priority})")
            }
        }
    } finally {
        stub.stop()
    }
}
