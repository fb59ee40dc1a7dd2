/*
 * Collects the current item's data, attributes, parent id, custom field pages and create flag from
 * the provider. It then passes them to the script manager's on-attribute-changed runner, along
 * with the changed column and user id. When the runner applies field state, the running-attribute
 * marker is cleared and the result goes through handleScriptResult before reaching onResult. If an
 * exception escapes the call, the marker is cleared and an error is logged and reported.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.content.script.ScriptManager
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.util.errorLog

import kotlinx.coroutines.CoroutineScope

/**
 * Runs an on-attribute-changed script using state pulled from a
 * [ScriptProviderInterface].
 *
 * Results are routed via the [onResult] callback. On failure the running attribute
 * is reset, the error is logged and reported through the script execution callback.
 */
suspend fun ScriptHelper.runOnAttributeChangedScriptBody(
    dataProvider: ScriptProviderInterface,
    currentApplicationId: String?,
    scriptManager: ScriptManager,
    scope: CoroutineScope,
    updatedOnAttributeChangedScript: String,
    columnName: String,
    currentUserId: String,
    onResult: suspend (ScriptResult) -> Unit
) {
    try {
        val domainItemData: DomainItemData? = dataProvider.domainItemData
        val domainItemAttributes = dataProvider.domainItemAttributes
        val parentDomainItemId = dataProvider.parentDomainItemId
        val customFieldPages = dataProvider.customFieldPages
        // A null application id is passed on as an empty string.
        val applicationId = currentApplicationId ?: ""
        // A null create flag is treated as false, meaning an existing item.
        val isCreate = dataProvider.isCreate ?: false
        
        // Run the on-attribute-changed script via ScriptManager
        scriptManager.runOnAttributeChangeScript(
            scope = scope,
            script = updatedOnAttributeChangedScript,
            activeModuleDomainItem = domainItemData,
            attributes = domainItemAttributes,
            parentDomainItemId = parentDomainItemId,
            changedColumnName = columnName,
            currentUserId = currentUserId,
            applicationId = applicationId,
            isCreate = isCreate,
            applyFieldState = { result ->
                scriptRunningAttribute = null
                val processedResult = handleScriptResult(result)
                onResult(processedResult)
            },
            customFieldPages = customFieldPages
        )
    } catch (e: Exception) {
        // The success path clears this marker inside applyFieldState, so the failure path clears
        // it here.
        scriptRunningAttribute = null
        errorLog("Error running on-attribute-changed script", e)
        // If no callback is set, the failure is only logged. A null exception message makes the
        // text end in "null".
        scriptExecutionCallback?.onScriptError("Script execution failed: ${e.message}", SnackbarType.ERROR)
    }
}
