/*
 * Runs scripts at three points in a form's life: before save, after load and when an attribute
 * changes. Each public method asks the data provider for a data string built from the form item,
 * its attributes, pages, and the current user and app. It then passes the script and that string
 * to executeScript, which reports a ScriptResult through onResult. The public methods return once
 * evaluation is launched, not when it finishes.
 */
package com.welvavex.kmp.compose.ui.content.script

import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.scripting.PlatformScriptEngine
import com.welvavex.kmp.scripting.ScriptCallbackInterface
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.scripting.ScriptWrapper
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.script.ScriptCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The same callback object is handed to every evaluation this manager starts.
 */
class ScriptManager(
    private val platformEngine: PlatformScriptEngine,
    private val scriptDataProviderInterface: ScriptDataProviderInterface,
    private val scriptCallback: ScriptCallback
) {

    suspend fun runPreSaveScript(
        scope: CoroutineScope,
        script: String,
        formDomainItemData: DomainItemData?,
        formDomainItemAttributes: Map<String, AttributeUiState>?,
        pages: List<CustomFieldPage>?,
        currentUserId: String,
        currentAppId: String,
        onResult: suspend (ScriptResult) -> Unit
    ) {
        info("ScriptManager: Running pre-save script")
        // No linked item id is passed here, so the provider's default for that parameter applies;
        // the post-load path passes one.
        val jsDataString = scriptDataProviderInterface.buildData(
            formDomainItemData = formDomainItemData,
            formDomainItemAttributes = formDomainItemAttributes,
            currentUserId = currentUserId,
            currentAppId = currentAppId,
            pages = pages
        )
        executeScript(scope, script, jsDataString, onResult)
    }

    suspend fun runPostLoadScript(
        scope: CoroutineScope,
        script: String,
        formDomainItemData: DomainItemData?,
        linkedDomainItemId: Long?,
        formDomainItemAttributes: Map<String, AttributeUiState>?,
        pages: List<CustomFieldPage>?,
        currentUserId: String,
        currentAppId: String,
        onResult: (ScriptResult) -> Unit
    ) {
        info("ScriptManager: Running post-load script")
        val jsDataString = scriptDataProviderInterface.buildData(
            formDomainItemData = formDomainItemData,
            formDomainItemAttributes = formDomainItemAttributes,
            linkedDomainItemId = linkedDomainItemId,
            currentUserId = currentUserId,
            currentAppId = currentAppId,
            pages = pages
        )
        // onResult is a plain function here, so it is wrapped in a lambda to fit the suspend
        // callback type executeScript expects.
        executeScript(scope, script, jsDataString) { onResult(it) }
    }

    suspend fun runOnAttributeChangeScript(
        scope: CoroutineScope,
        script: String,
        formDomainItemData: DomainItemData?,
        formDomainItemAttributes: Map<String, AttributeUiState>?,
        linkedDomainItemId: Long?,
        changedAttribute: String?,
        currentUserId: String,
        currentAppId: String,
        isCreate: Boolean,
        onResult: suspend (ScriptResult) -> Unit,
        pages: List<CustomFieldPage>?
    ) {
        info("ScriptManager: Running attribute change script for: $changedAttribute")
        // Arguments go by position rather than by name, so their order must match the provider's
        // parameter list exactly.
        val jsDataString = scriptDataProviderInterface.buildOnAttributeChangeData(
            formDomainItemAttributes,
            changedAttribute,
            currentUserId,
            currentAppId,
            isCreate,
            formDomainItemData,
            linkedDomainItemId,
            pages
        )
        executeScript(scope, script, jsDataString, onResult)
    }

    // Evaluates the wrapped script in a new coroutine on scope; onResult gets the result or an error result.
    private suspend fun executeScript(
        scope: CoroutineScope,
        script: String,
        jsData: String,
        onResult: suspend (ScriptResult) -> Unit
    ) {
        try {
            // Wrapping runs in the caller's coroutine, so a failure here reaches the outer catch
            // before any coroutine is launched.
            val wrappedScript = ScriptWrapper.wrapScriptAndScriptData(script, jsData)
            // launch returns at once, so onResult has usually not run yet when executeScript
            // returns.
            scope.launch {
                val result: ScriptResult = try {
                    // The cast sits inside the try, so a callback that does not implement
                    // ScriptCallbackInterface becomes an "Execution failed" result rather than an
                    // uncaught exception in the coroutine.
                    platformEngine.evalAsync(
                        wrappedScript,
                        scriptCallback as ScriptCallbackInterface,
                        scope
                    )
                } catch (e: Exception) {
                    errorLog("ScriptManager: Script execution failed", e)
                    ScriptResult.fromError("Execution failed: ${e.message}")
                }
                // Runs inside the launched coroutine with either the engine's result or the error
                // result built above.
                onResult(result)
            }
        } catch (e: Exception) {
            errorLog("ScriptManager: Script preparation failed", e)
            val result = ScriptResult.fromError("Preparation failed: ${e.message}")
            // On a preparation failure, onResult runs directly in the caller's coroutine, before
            // executeScript returns.
            onResult(result)
        }
    }
}
