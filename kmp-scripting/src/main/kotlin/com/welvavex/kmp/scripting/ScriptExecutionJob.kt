/*
 * Bundles a script with its callback and the continuation that receives its ScriptResult; jobId
 * defaults to creation time in epoch milliseconds, so jobs made in one millisecond share an id.
 */
package com.welvavex.kmp.scripting

import kotlin.time.Clock
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

/**
 * Represents a job that runs a script.
 */
data class ScriptExecutionJob(
    val script: String,
    val callback: ScriptCallbackInterface,
    val continuation: CancellableContinuation<ScriptResult>,
    val scope: CoroutineScope? = null,
    val jobId: String = Clock.System.now().toEpochMilliseconds().toString()
) {
    override fun toString(): String {
        // Shows at most 100 script characters, and "..." is appended even to shorter scripts.
        return "ScriptJob(id=$jobId, script=${script.take(100)}...)"
    }
}
