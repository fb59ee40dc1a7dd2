/*
 * Contract for running one job, with onCompletion signalled when the run ends.
 */
package com.welvavex.kmp.scripting

internal interface PlatformScriptExecutor {
    fun executeScript(job: ScriptExecutionJob, onCompletion: () -> Unit)
}
