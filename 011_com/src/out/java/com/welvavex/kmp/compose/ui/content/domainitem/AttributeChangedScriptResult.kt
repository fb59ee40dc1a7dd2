package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.scripting.ScriptResult

/**
 * Handles the result of on-attribute-changed script execution.
 *
 * Responsibilities:
 * 1. Resets scriptRunningAttribute
 * 2. Processes the shared [ScriptResult] via [handleScriptResult]
 * 3. Forwards the processed result to the caller via [onResult]
 */
suspend fun ScriptHelper.handleAttributeChangedScriptResult(
    result: ScriptResult,
    onResult: suspend (ScriptResult) -> Unit
) {
    // Cleared before processing, so the attribute is no longer marked running even if
    // handleScriptResult or onResult throws.
    scriptRunningAttribute = null
    val processedResult = handleScriptResult(result)
    onResult(processedResult)
}
