package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.scripting.ScriptResult

/**
 * Result forwarder for trigger-type script results without progress handling:
 * resets scriptRunningAttribute, processes the result via [handleScriptResult]
 * and forwards the processed result to the caller via [onResult].
 */
fun ScriptHelper.forwardTriggerTypeScriptResult(
    result: ScriptResult,
    onResult: (ScriptResult) -> Unit
) {
    // Not a suspend function, so it can be called from plain callbacks outside a coroutine.
    scriptRunningAttribute = null
    val processedResult = handleScriptResult(result)
    onResult(processedResult)
}
