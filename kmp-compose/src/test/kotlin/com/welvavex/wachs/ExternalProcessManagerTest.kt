/*
 * Launches shell commands through ExternalProcessManager and checks the result type and any event
 * produced. The first test subscribes to events before running a command that prints a line and
 * then a JSON answer, and it expects a WachsTrqChartModifiedEvent. The second test expects a
 * missing program to fail.
 */
package com.welvavex.wachs

import com.welvavex.wachs.models.ExternalProcessEvent
import com.welvavex.wachs.models.ExternalProcessEvents
import com.welvavex.wachs.models.ExternalProcessResult
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class ExternalProcessManagerTest {
    @Test
    fun theTorqueChartControllersAnswerReachesTheForm() = runBlocking<Unit> {
        val manager = ExternalProcessManager()
        // UNDISPATCHED runs the collector up to its first suspension at once, so it is already
        // waiting on the events flow when the process launches; the wait is capped at ten seconds.
        val event = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { ExternalProcessEvents.events.first() } }
        val answer = """{"attachments":[{"localPath":"/tmp/chart.pdf","name":"chart","extension":"pdf"}],"values":{"torque":"42"}}"""
        val answerFile = kotlin.io.path.createTempFile("wachs", ".json").toFile().apply { writeText(answer); deleteOnExit() }
        // The process prints a line before the JSON, so the answer has to be found in output that
        // also holds other text.
        val result = manager.launchExternalProcess("sh -c 'echo starting; cat \"${answerFile.absolutePath}\"'", WACHS_CONTROLLER_TYPE)

        assertIs<ExternalProcessResult.Success>(result)
        val payload = assertIs<ExternalProcessEvent.WachsTrqChartModifiedEvent>(event.await()).payload!!
        assertEquals("chart", payload.attachments.single().name)
        assertEquals(JsonPrimitive("42"), payload.values["torque"])
    }

    @Test
    fun aCommandThatCannotStartFails() = runBlocking<Unit> {
        val result = ExternalProcessManager().launchExternalProcess("/nonexistent/controller --open", "OTHER")
        assertIs<ExternalProcessResult.Failure>(result)
    }
}
