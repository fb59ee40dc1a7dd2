package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.compose.ui.content.dialog.AlertDialogDelegate
import com.welvavex.kmp.compose.ui.content.script.ScriptType
import com.welvavex.kmp.compose.ui.content.script.models.ScriptData.Trigger
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.wachs.ExternalProcessManager
import kotlinx.coroutines.CoroutineScope
import tables.forms.FormDefinition

/**
 * Interface for script helper functionality
 */
interface ScriptHelperInterface {
    /**
     * Only runPostLoadScript suspends. runPreSaveScript and runOnAttributeChangedScript return at
     * once and take a suspending onResult. runScriptFromTriggerType takes a plain onResult plus
     * show and hide progress hooks. Register the callback before running scripts if failures are
     * to reach the user: the trigger runner reports errors through scriptExecutionCallback and
     * only logs them when it is null.
     */
    fun initCallback(callback: ScriptExecutionCallback)
    /**
     * attributeDefinitionId defaults to null, so script types not tied to one attribute can leave
     * it out. A null result means there is no script to run, and callers must handle that before
     * passing a script on.
     */
    fun getScript(
        domainItemTypeId: String?,
        type: ScriptType,
        attributeDefinitionId: String? = null
    ): String?
    /**
     * Gets the form definition for the given domain item type
     * @param domainItemTypeId The ID of the domain item type
     * @return The form definition if found, null otherwise
     */
    fun getFormDefinition(domainItemTypeId: String): FormDefinition?

    /**
     * Run the post load script
     *
     * @param dataProvider Interface to access domain item data
     * @param scope CoroutineScope for the script execution
     * @param onResult Callback to handle the result
     */
    suspend fun runPostLoadScript(
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (ScriptResult) -> Unit
    )

    /**
     * Run the pre-save script
     *
     * @param dataProvider Interface to access domain item data and attributes
     * @param scope CoroutineScope for the script execution
     * @param onResult Callback to handle the result
     */
    fun runPreSaveScript(
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: suspend (ScriptResult) -> Unit
    )

    /**
     * Run an attribute changed script for a specific column
     *
     * @param columnName The column that changed
     * @param customScript Optional custom script to run instead of the default attribute change script
     * @param dataProvider Interface to access domain item data and attributes
     * @param scope CoroutineScope for the script execution
     * @param onResult Callback to handle the result
     */
    fun runOnAttributeChangedScript(
        columnName: String?,
        customScript: String? = null,
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: suspend (ScriptResult) -> Unit
    ): Boolean

    /**
     * Run a script based on the current trigger type
     * @param columnName The column name if applicable
     * @param script The script to execute
     * @param trigger The trigger type that determines how to run the script
     * @param dataProvider Interface to access domain item data and attributes
     * @param scope CoroutineScope for the script execution
     * @param onResult Callback to handle the result
     */
    fun runScriptFromTriggerType(
        columnName: String?,
        script: String,
        trigger: Trigger,
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (ScriptResult) -> Unit,
        onShowProgress: () -> Unit,
        onHideProgress: () -> Unit
    )

    /**
     * Handle user response from confirmation or information dialog
     */
    fun onDialogResponse(dialogTag: DialogTag, isPositive: Boolean)

    /**
     * Get the attribute currently being processed by a script
     */
    fun getScriptRunningAttribute(): String?

    /**
     * Get the ExternalProcessManager instance
     */
    fun getExternalProcessManager(): ExternalProcessManager

    /**
     * Get the AlertDialogDelegate instance
     */
    fun getAlertDialogDelegate(): AlertDialogDelegate
}
