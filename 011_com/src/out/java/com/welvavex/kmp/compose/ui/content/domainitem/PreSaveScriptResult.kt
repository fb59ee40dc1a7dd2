package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.scripting.ScriptResult

/**
 * Handles the result of pre-save (onValidation) script execution.
 *
 * Responsibilities:
 * 1. Processes the shared [ScriptResult] via [handleScriptResult]
 * 2. Forwards the processed result to the caller via [onResult]
 */
suspend fun ScriptHelper.handlePreSaveScriptResult(
    result: ScriptResult,
    onResult: suspend (ScriptResult) -> Unit
) {
    // Unlike the attribute-changed and trigger-type paths, scriptRunningAttribute is not reset
    // here.
    val processedResult = handleScriptResult(result)
    onResult(processedResult)
}
