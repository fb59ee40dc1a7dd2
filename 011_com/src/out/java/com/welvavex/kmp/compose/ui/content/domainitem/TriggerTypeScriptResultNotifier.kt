package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.scripting.ScriptResult

/**
 * Result notifier for trigger-type script results without progress handling:
 * 1. Resets scriptRunningAttribute
 * 2. Processes the result via [handleScriptResult]
 * 3. Forwards the processed result to the caller via [onResult]
 *
 * For the path that also runs script progress, use [handleTriggerTypeScriptResult].
 */
fun ScriptHelper.notifyTriggerTypeScriptResult(
    result: ScriptResult,
    onResult: (ScriptResult) -> Unit
) {
    // Cleared before processing, so the attribute is no longer marked running even if processing
    // throws.
    scriptRunningAttribute = null
    val processedResult = handleScriptResult(result)
    // onResult does not suspend, so this can be called outside a coroutine.
    onResult(processedResult)
}
