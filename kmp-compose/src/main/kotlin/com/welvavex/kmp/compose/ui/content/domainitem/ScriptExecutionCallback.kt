package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarType

import kotlinx.serialization.json.JsonElement

/**
 * Set through ScriptHelperInterface.initCallback. Success passes the updated values keyed by
 * string; errors pass text plus a snackbar type.
 */
interface ScriptExecutionCallback {
    /**
     * Callback for when script execution has completed successfully
     *
     * @param updatedData the updated data
     */
    fun onScriptSuccess(updatedData: Map<String, JsonElement>)

    /**
     * Callback for when script execution has completed with an error
     * @param message the error message
     * @param type the message type
     */
    fun onScriptError(
        message: String,
        type: SnackbarType
    )
}
