/*
 * Runs form scripts at three points: before a save, after a load and when an attribute changes.
 * Each public run method first suspends while ScriptDataProviderInterface builds a data string
 * from the form state. It then hands that string to executeScript, which wraps the script together
 * with the data. The wrapped script is evaluated in a coroutine launched on the caller's scope,
 * and the outcome is delivered as a ScriptResult through onResult.
 */
package com.welvavex.kmp.compose.ui.content.script

import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.scripting.PlatformScriptEngine
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.scripting.ScriptWrapper
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.script.ScriptCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
        onResult: (ScriptResult) -> Unit
    ) {
        info("ScriptManager: Running pre-save script")

        // Pre-save passes neither a linked item ID nor a changed attribute, so both take the
        // interface defaults of null.
        val jsDataString = scriptDataProviderInterface.buildData(
            formDomainItemData,
            formDomainItemAttributes,
            pages = pages,
            currentUserId = currentUserId,
            currentAppId = currentAppId
        )

        executeScript(scope, script, jsDataString, onResult)
    }

    suspend fun runPostLoadScript(
        scope: CoroutineScope,
        script: String,
        formDomainItemData: DomainItemData?,
        linkedDomainItemId: Long?,
        formDomainItemAttributes: Map<String, AttributeUiState>?,
        pages:  List<CustomFieldPage>?,
        currentUserId: String,
        currentAppId: String,
        onResult: (ScriptResult) -> Unit
    ) {
        info("ScriptManager: Running post-load script")

        // Identical to the pre-save path except that linkedDomainItemId is forwarded.
        val jsDataString = scriptDataProviderInterface.buildData(
            formDomainItemData,
            formDomainItemAttributes,
            linkedDomainItemId = linkedDomainItemId,
            pages = pages,
            currentUserId = currentUserId,
            currentAppId = currentAppId
        )

        executeScript(scope, script, jsDataString, onResult)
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
        onResult: (ScriptResult) -> Unit,
        pages: List<CustomFieldPage>?,
    ) {
        info("ScriptManager: Running attribute change script for: $changedAttribute")

        // Uses the on-change builder, which also receives isCreate. The same linkedDomainItemId
        // value is passed on here as parentDomainItemId.
        val jsDataString = scriptDataProviderInterface.buildOnAttributeChangeData(
            formDomainItemAttributes,
            changedAttribute,
            currentUserId,
            currentAppId,
            isCreate,
            formDomainItemData,
            parentDomainItemId = linkedDomainItemId,
            pages = pages,
        )

        executeScript(scope, script, jsDataString, onResult)
    }

    /**
     * onResult receives one of two things. If wrapping throws, it gets a preparation error
     * straight away on the calling thread. Otherwise it gets the evaluation outcome later, from
     * the launched coroutine. If the scope is already cancelled before that coroutine starts, the
     * body does not run and onResult is not called.
     */
    private fun executeScript(scope: CoroutineScope, script: String, jsData: String?, onResult: (ScriptResult) -> Unit) {
        try {
            // Use ScriptWrapper to wrap script with the script data
            val wrapped = ScriptWrapper.wrapScriptAndScriptData(script, jsData)

            // This returns without waiting, so onResult may not have run by the time the suspend
            // run method returns.
            scope.launch {
                val result = try {
                    // The caller's scope is also handed to the engine for its own asynchronous
                    // work.
                    platformEngine.evalAsync( wrapped, scriptCallback, scope) // Use the evalAsync function with callback
                } catch (e: Exception) {
                    errorLog("ScriptManager: Script execution failed", e)
                    // The catch covers any Exception, including a CancellationException thrown by
                    // evalAsync. A cancelled evaluation therefore still reaches onResult, as an
                    // error result.
                    ScriptResult.fromError("Execution failed: ${e.message}")
                }
                onResult(result)
            }
        } catch (e: Exception) {
            errorLog("ScriptManager: Script preparation failed", e)
            // For example, a wrapping exception with message "bad" yields the error "Preparation
            // failed: bad".
            onResult(ScriptResult.fromError("Preparation failed: ${e.message}"))
        }
    }
}
