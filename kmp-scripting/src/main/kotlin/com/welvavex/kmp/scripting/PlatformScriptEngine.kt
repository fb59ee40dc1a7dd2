/*
 * Wraps script text with ScriptWrapper under the callback's namespace and runs it through a
 * ScriptExecutionManager backed by DesktopScriptExecutor, on Dispatchers.Default.
 */
package com.welvavex.kmp.scripting

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class PlatformScriptEngine {
    
    /**
     * One manager and one executor serve every evaluation made on this engine instance.
     */
    private val scriptExecutionManager = ScriptExecutionManager(DesktopScriptExecutor())

    /**
     * Blocks the calling thread until the manager yields a result, and passes no scope.
     */
    fun eval(script: String, callback: ScriptCallbackInterface): ScriptResult? {
        return runBlocking(Dispatchers.Default) {
            val wrappedScript = ScriptWrapper.createSyncWrappedScript(script, callback.namespace)
            scriptExecutionManager.executeScript(wrappedScript, callback, null)
        }
    }
    
    /**
     * Suspends rather than blocking, and hands the caller's scope on to the manager.
     */
    suspend fun evalAsync(script: String, callback: ScriptCallbackInterface, scope: CoroutineScope): ScriptResult {
        return withContext(Dispatchers.Default) {
            val wrappedScript = ScriptWrapper.createAsyncWrappedScript(script, callback.namespace)
            scriptExecutionManager.executeScript(wrappedScript, callback, scope)
        }
    }
    
}
