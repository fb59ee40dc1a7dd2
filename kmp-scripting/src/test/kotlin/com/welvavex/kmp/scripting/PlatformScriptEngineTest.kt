/*
 * Tests for PlatformScriptEngine, which runs JavaScript in a GraalVM polyglot context, exposes a
 * RecordingCallback to scripts as a host object and parses each answer into a ScriptResult. eval
 * is called directly and evalAsync is called with the test's coroutine scope. The cases cover host
 * calls and caching, scripts wrapped together with their data, how throws and syntax errors turn
 * into ERROR results, first-come ordering of queued scripts, timers that fall due during a
 * blocking host call, closing the context after the answer, and a queue that keeps working after a
 * script times out.
 */
package com.welvavex.kmp.scripting

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonPrimitive
import org.graalvm.polyglot.Context
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class PlatformScriptEngineTest {
    private val engine = PlatformScriptEngine()
    /**
     * RecordingCallback keeps each logged line in logs, which the ordering test reads.
     */
    private val callback = RecordingCallback()

    @Test
    fun evalCallsBackIntoTheHostAndParsesTheResult() {
        // The javascript: prefix and the top-level return are accepted. The returned object takes
        // the data.attributes path in ScriptResult.parseJson, so the cached name appears in
        // result.data.
        val result = engine.eval(
            """javascript:
            const item = JSON.parse(UnityClient.getDomainItem(7));
            UnityClient.cachePut("seen", item.name);
            return { result: "success", data: { attributes: { name: { value: UnityClient.cacheGet("seen") } } } };""",
            callback
        )!!
        assertTrue(result.isSuccess())
        assertEquals(JsonPrimitive("Valve"), result.data["name"])
    }

    @Test
    fun wrappedScriptSeesItsDataAndAThrowBecomesAnError() = runBlocking {
        // The wrapped script can read form from the data script; with ok false the result is fail.
        val fail = engine.evalAsync(
            ScriptWrapper.wrapScriptAndScriptData("return { result: form.ok ? 'success' : 'fail' }", "var form = { ok: false }"),
            callback, this
        )!!
        assertTrue(fail.isFail())
        val thrown = engine.evalAsync(ScriptWrapper.wrapScriptAndScriptData("throw new Error('boom')", "var form = {}"), callback, this)!!
        // A throw inside a wrapped script becomes ERROR with the bare message boom, unlike the
        // unwrapped throw below, which gives Error: boom.
        assertEquals(ScriptResult.Status.ERROR, thrown.status)
        assertEquals("boom", thrown.errorMessage)
        // Without data (null) the script still runs, with no form defined.
        val noData = engine.evalAsync(
            ScriptWrapper.wrapScriptAndScriptData("return { result: typeof form === 'undefined' ? 'success' : 'fail' }", null),
            callback, this
        )
        assertTrue(noData.isSuccess())
    }

    @Test
    fun throwingOrBrokenScriptsGiveErrors() = runBlocking {
        // An unwrapped top-level throw gives the error's string form as the message.
        val rejected = engine.evalAsync("throw new Error('boom');", callback, this)!!
        assertEquals(ScriptResult.Status.ERROR, rejected.status)
        assertEquals("Error: boom", rejected.errorMessage)
        // A runtime TypeError in eval also maps to ERROR, with a message starting with the error's
        // type name.
        val thrown = engine.eval("null.x;", callback)!!
        assertEquals(ScriptResult.Status.ERROR, thrown.status)
        assertTrue(thrown.errorMessage!!.startsWith("TypeError"))
        // A syntax error stops the context before any wrapper code runs.
        val broken = engine.eval("return {", callback)!!
        assertEquals(ScriptResult.Status.ERROR, broken.status)
    }

    @Test
    fun scriptsRunOneAtATimeInTheOrderTheyCame() = runBlocking {
        // The first script holds a 200 ms timer. The second starts only after the first has logged
        // its start, so the log order shows the second waited rather than interleaving.
        val first = async {
            engine.evalAsync(
                """UnityClient.log("step:1 start");
                await new Promise(resolve => setTimeout(resolve, 200));
                UnityClient.log("step:1 end");
                return { result: "success" };""",
                callback, this
            )
        }
        // Polls the recorded logs every 10 ms, giving up after 5 s.
        withTimeout(5000) { while ("step:1 start" !in callback.logs) delay(10) }
        val second = async { engine.evalAsync("""UnityClient.log("step:2"); return { result: "fail" };""", callback, this) }
        assertTrue(first.await()!!.isSuccess())
        assertTrue(second.await()!!.isFail())
        assertEquals(listOf("step:1 start", "step:1 end", "step:2"), callback.logs.filter { it.startsWith("step:") })
    }

    @Test
    fun aTimeoutThatFallsDueWhileTheScriptIsStillRunningFiresAfterIt() = runBlocking {
        // setTimeout(0) falls due while the host sleep call blocks for 300 ms, and a success shows
        // the timer still fired and the await finished.
        val result = withTimeout(5000) {
            engine.evalAsync(
                """const fired = new Promise(resolve => setTimeout(resolve, 0));
                UnityClient.sleep(300);
                await fired;
                return { result: "success" };""",
                callback, this
            )
        }
        assertTrue(result.isSuccess())
    }

    @Test
    fun theContextIsClosedOnceTheScriptHasAnswered() = runBlocking {
        var context: Context? = null
        // Passes every callback to the recorder except getToken, which captures the polyglot
        // Context current during the host call.
        val grabbing = object : ScriptCallbackInterface by callback {
            override fun getToken(): String? = null.also { context = Context.getCurrent() }
        }
        assertTrue(engine.evalAsync("UnityClient.getToken(); return { result: 'success' };", grabbing, this).isSuccess())
        // A closed context's engine is closed too; reading it does not enter the context.
        withTimeout(5000) { while (runCatching { context!!.engine.languages }.isSuccess) delay(10) }
    }

    @Test
    fun aScriptThatNeverAnswersTimesOutAndTheQueueMovesOn() = runBlocking {
        // The promise never settles, so evalAsync stays suspended until the 300 ms timeout cancels
        // it. The next script must still finish within 5 s, showing a cancelled script does not
        // block the queue.
        assertFailsWith<TimeoutCancellationException> {
            withTimeout(300) { engine.evalAsync("await new Promise(() => {}); return { result: 'success' };", callback, this) }
        }
        val next = withTimeout(5000) { engine.evalAsync("return { result: 'success' };", callback, this) }
        assertTrue(next!!.isSuccess())
    }
}
