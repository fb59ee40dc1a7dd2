/*
 * Sends a script to the ScriptManager entry point that matches its trigger. The script gets the
 * domain item data, attributes, parent id and custom field pages read from the data provider.
 * Every completion callback clears scriptRunningAttribute, passes the raw result through
 * handleScriptResult and hands the processed result to onResult. Attribute-change results are
 * delivered inside a coroutine launched in the given scope, between the progress callbacks. Other
 * triggers call onResult straight from the callback. Exceptions caught while starting a run are
 * logged and reported through scriptExecutionCallback as an error snackbar.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.content.script.ScriptManager
import com.welvavex.kmp.compose.ui.content.script.models.ScriptData.Trigger
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.warn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Extension on ScriptHelper, so it can read and reset scriptRunningAttribute and use
 * handleScriptResult and scriptExecutionCallback. In every branch a null currentApplicationId is
 * replaced by an empty string for useraccountId.
 */
internal suspend fun ScriptHelper.runScriptFromTriggerTypeBody(
    trigger: Trigger,
    scriptManager: ScriptManager,
    scope: CoroutineScope,
    script: String,
    dataProvider: ScriptProviderInterface,
    columnName: String?,
    currentUserId: String?,
    currentApplicationId: String?,
    onResult: (ScriptResult) -> Unit,
    onShowProgress: () -> Unit,
    onHideProgress: () -> Unit
) {
    // The try wraps the calls into ScriptManager and the data provider reads made while building
    // their arguments.
    try {
        when (trigger) {
            // Both triggers share the attribute-change path. It passes columnName as inputValue
            // and treats a null isCreate as false.
            Trigger.AttributeChanged, Trigger.JavascriptAttribute -> {
                scriptManager.runOnAttributeChangeScript(
                    scope = scope,
                    script = script,
                    domainItemData = dataProvider.getDomainItemData(),
                    domainItemAttributes = dataProvider.getDomainItemAttributes(),
                    parentDomainItemId = dataProvider.getParentDomainItemId(),
                    inputValue = columnName,
                    currentUserId = currentUserId,
                    useraccountId = currentApplicationId ?: "",
                    isCreate = dataProvider.isCreate() ?: false,
                    callback = { result ->
                        scriptRunningAttribute = null
                        val processedResult = handleScriptResult(result)
                        scope.launch {
                            // Inside the launched coroutine the order is fixed: show progress,
                            // deliver the processed result, then hide progress.
                            onShowProgress()
                            onResult(processedResult)
                            onHideProgress()
                        }
                    },
                    customFieldPages = dataProvider.getCustomFieldPages()
                )
            }

            // Unlike the attribute-change path, post-load passes no inputValue and no isCreate
            // flag.
            Trigger.PostLoad -> {
                scriptManager.runPostLoadScript(
                    scope = scope,
                    script = script,
                    domainItemData = dataProvider.getDomainItemData(),
                    parentDomainItemId = dataProvider.getParentDomainItemId(),
                    domainItemAttributes = dataProvider.getDomainItemAttributes(),
                    customFieldPages = dataProvider.getCustomFieldPages(),
                    currentUserId = currentUserId,
                    useraccountId = currentApplicationId ?: "",
                    callback = { result ->
                        // Release the running attribute once the post-load script completes
                        scriptRunningAttribute = null
                        onResult(handleScriptResult(result))
                    }
                )
            }

            // PreAction reuses the pre-save entry point. This path passes no parent domain item id
            // and no column name.
            Trigger.PreSave, Trigger.PreAction -> {
                scriptManager.runPreSaveScript(
                    scope = scope,
                    script = script,
                    domainItemData = dataProvider.getDomainItemData(),
                    domainItemAttributes = dataProvider.getDomainItemAttributes(),
                    customFieldPages = dataProvider.getCustomFieldPages(),
                    currentUserId = currentUserId,
                    useraccountId = currentApplicationId ?: "",
                    callback = { result ->
                        scriptRunningAttribute = null
                        onResult(handleScriptResult(result))
                    }
                )
            }

            else -> {
                // Any other trigger falls back to the attribute-change call. Unlike the first
                // branch, it calls onResult directly, with no launched coroutine and no progress
                // callbacks.
                warn("Unknown trigger type: $trigger, defaulting to AttributeChanged behavior")
                // Default to attribute changed behavior
                scriptManager.runOnAttributeChangeScript(
                    scope = scope,
                    script = script,
                    domainItemData = dataProvider.getDomainItemData(),
                    domainItemAttributes = dataProvider.getDomainItemAttributes(),
                    parentDomainItemId = dataProvider.getParentDomainItemId(),
                    inputValue = columnName,
                    currentUserId = currentUserId,
                    useraccountId = currentApplicationId ?: "",
                    isCreate = dataProvider.isCreate() ?: false,
                    callback = { result ->
                        scriptRunningAttribute = null
                        onResult(handleScriptResult(result))
                    },
                    customFieldPages = dataProvider.getCustomFieldPages()
                )
            }
        }
    } catch (e: Exception) {
        // Release the running attribute so a failed script does not block later ones
        scriptRunningAttribute = null
        // The user sees the exception message after the "Script execution failed" prefix. If
        // scriptExecutionCallback is null, only the log entry remains.
        errorLog("Error running script trigger button", e)
        scriptExecutionCallback?.onScriptError(
            "Script execution failed: ${e.message}",
            type = SnackbarType.ERROR
        )
    }
}
