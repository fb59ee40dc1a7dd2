package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.scripting.ScriptResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles the result of trigger-type-changed script execution.
 *
 * Responsibilities:
 * 1. Resets scriptRunningAttribute
 * 2. Processes the shared [ScriptResult] via [handleScriptResult]
 * 3. Launches script progress handling for the processed result in [scope]
 * 4. Forwards the processed result to the caller via [onResult]
 */
fun ScriptHelper.handleTriggerTypeScriptResult(
    result: ScriptResult,
    scope: CoroutineScope,
    onResult: (ScriptResult) -> Unit,
    onShowProgress: () -> Unit,
    onHideProgress: () -> Unit
) {
    scriptRunningAttribute = null
    
    val processedResult = handleScriptResult(result)
    
    // Progress runs in its own coroutine, so onResult below is called without waiting for progress
    // handling to finish.
    scope.launch {
        // Run progress handling for the processed result
        runScriptProgress(processedResult, onShowProgress, onHideProgress)
    }
    
    // Forward to caller
    onResult(processedResult)
}
