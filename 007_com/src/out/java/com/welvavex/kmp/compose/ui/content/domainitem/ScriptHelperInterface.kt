package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.compose.ui.content.dialog.AlertDialogDelegate
import com.welvavex.kmp.compose.ui.content.script.ScriptType
import com.welvavex.kmp.compose.ui.content.script.models.ScriptData
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.wachs.ExternalProcessManager
import kotlinx.coroutines.CoroutineScope
import tables.forms.FormDefinition

/**
 * Interface for helpers that manage script execution logic for domain items.
 */
interface ScriptHelperInterface {
    /**
     * The attribute whose script is currently running, if any.
     */
    val scriptRunningAttribute: String?

    /**
     * Provides access to alert dialog handling.
     */
    val alertDialogDelegate: AlertDialogDelegate

    /**
     * Exposes the external process manager.
     */
    val externalProcessManager: ExternalProcessManager

    /**
     * Initializes the helper with the given [callback].
     */
    fun initCallback(callback: ScriptExecutionCallback)

    /**
     * Retrieves the [FormDefinition] for the given [domainItemTypeId], if available.
     */
    fun getFormDefinition(domainItemTypeId: String): FormDefinition?

    /**
     * Retrieves a script for the given [domainItemTypeId] and [type],
     * optionally for the given [attributeDefinitionId].
     *
     * @return the script body or null if not found.
     */
    fun getScript(domainItemTypeId: String?, type: ScriptType, attributeDefinitionId: String? = null): String?

    /**
     * Executes the post-load script (if defined) for the form instance.
     *
     * The evaluation result is returned via the provided [onResult] callback.
     */
    suspend fun runPostLoadScript(
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (ScriptResult) -> Unit
    )

    /**
     * Executes the pre-save script (if defined) before saving form data.
     *
     * The evaluation result is returned via the provided [onResult] callback.
     */
    fun runPreSaveScript(
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (ScriptResult) -> Unit
    )

    /**
     * Executes the on-attribute-changed script (if defined) when a specific attribute value changes.
     *
     * @param columnName the UI attribute name (e.g., column name).
     * @param dataProvider provider for injecting attribute and entity data.
     * @param scope coroutine scope used for script execution.
     * @param onResult callback with the evaluation result.
     * @return `true` if a script was run, `false` otherwise.
     */
    fun runOnAttributeChangedScript(
        columnName: String?,
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (ScriptResult) -> Unit
    ): Boolean

    /**
     * Executes a script of the specified [trigger] type for the given [columnName].
     *
     * @param columnName The name of the column or field the script is associated with.
     * @param script The script code to run.
     * @param trigger The [ScriptData.Trigger] type of the script.
     * @param dataProvider Provides any required dynamic data or context to the script.
     * @param scope Coroutine scope used for launching the script execution.
     * @param onResult Callback to receive the [ScriptResult] after execution.
     * @param onShowProgress Callback invoked to show progress.
     * @param onHideProgress Callback invoked to hide progress.
     */
    fun runScriptFromTriggerType(
        columnName: String?,
        script: String,
        trigger: ScriptData.Trigger,
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (ScriptResult) -> Unit,
        onShowProgress: (() -> Unit),
        onHideProgress: (() -> Unit)
    )

    /**
     * Receives the user's answer to the dialog identified by [dialogTag]. [isPositive] is true for
     * the affirmative choice. It returns nothing and takes no result callback.
     */
    fun onDialogResponse(
        dialogTag: DialogTag,
        isPositive: Boolean
    )
}
