/*
 * Chooses and runs form scripts for a domain item and turns their results into dialogs, success
 * data or error messages. Script text comes from the config cache, either from the domain item
 * type and then its form definition, or from a single attribute definition. The run methods pass
 * the provider's item data, attributes and pages, plus the user and project ids, to a
 * ScriptManager that is obtained lazily. initCallback must be called first, because every run
 * method and result handler starts with a require check on the callback. Each finished result goes
 * through handleScriptResult, and onDialogResponse later closes the dialogs it opened and forwards
 * the data of a confirmed prompt.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.getPlatformName
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.content.dialog.AlertDialogDelegate
import com.welvavex.kmp.compose.ui.content.script.LazyScriptManager
import com.welvavex.kmp.compose.ui.content.script.ScriptManager
import com.welvavex.kmp.compose.ui.content.script.ScriptType
import com.welvavex.kmp.compose.ui.content.script.models.ScriptData
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.scripting.ScriptAction
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.util.debug
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.wachs.ExternalProcessManager
import com.welvavex.wachs.models.ExternalProcessResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import tables.forms.FormDefinition
import tables.workflow.DomainItemType

/**
 * This helper class contains all script-related logic.
 * Provides callback functionality for script results and execution.
 */
class ScriptHelper(
    private val lazyScriptManager: LazyScriptManager,
    private val credentials: CredentialsServiceInterface,
    private val configCache: ConfigCacheInterface,
    override val alertDialogDelegate: AlertDialogDelegate,
    override val externalProcessManager: ExternalProcessManager
) : ScriptHelperInterface {

    // Dialog state
    private val _dialogState = MutableStateFlow<DialogState?>(null)
    val dialogState: StateFlow<DialogState?> = _dialogState
    
    // Track which attribute's script is currently running
    override var scriptRunningAttribute: String? = null
        /**
         * Only this class writes it. The run methods set it to the column whose script is
         * starting, and reset it to null when that script finishes, fails or cannot start.
         * runOnAttributeChangedScript compares it with its own column to tell whether a newer run
         * has replaced it.
         */
        private set
    
    /**
     * Set only through initCallback with a non-null value, so once it is set it stays non-null.
     */
    private var scriptExecutionCallback: ScriptExecutionCallback? = null

    // Store pending script result (used when user needs to confirm prompts)
    private var pendingScriptResult: ScriptResult? = null
    
    /**
     * Initialize the script execution callback
     */
    override fun initCallback(callback: ScriptExecutionCallback) {
        // Replaces any earlier callback, so success data and error messages from all later runs go
        // to the newest one.
        this.scriptExecutionCallback = callback
    }
    
    private fun requireCallbackInitialized() {
        // require throws IllegalArgumentException with this message, so calling a run method or
        // handleScriptResult before initCallback fails at once instead of starting a script.
        require(scriptExecutionCallback != null) { 
            "ScriptExecutionCallback not initialized"
        }
    }

    // ============================================================================
    // ScriptManager management
    // ============================================================================

    private fun getScriptManager(): ScriptManager? {
        // Any exception from creating the manager is logged and turned into null. Every caller
        // treats null as no script run and returns early.
        return try {
            lazyScriptManager.getScriptManager()
        } catch (e: Exception) {
            errorLog("Failed to initialize ScriptManager", e)
            null
        }
    }

    /**
     * Two cache lookups map the item type id to its formdefinition id and that id to the cached
     * FormDefinition. A missing type, a null formdefinition id or a missing cache entry each give
     * null.
     */
    override fun getFormDefinition(domainItemTypeId: String): FormDefinition? {
        val domainItemTypeData = configCache.domainItemTypeCache[domainItemTypeId] as DomainItemType?
        val formDefinitionId = domainItemTypeData?.formdefinition ?: return null
        return configCache.formDefinitionsCache[formDefinitionId] as FormDefinition?
    }

    override fun getScript(domainItemTypeId: String?, type: ScriptType, attributeDefinitionId: String?): String? {
        // Resolved up front because both the attribute branch and the entity-level fallback below
        // need it.
        val formDefinition = domainItemTypeId?.let { getFormDefinition(it) }
        
        // For attribute-specific scripts, we need the attributeDefinitionId and formDefinition
        if (attributeDefinitionId != null) {
            // With an attribute definition id the type argument is ignored and only that
            // attribute's own script is returned. Any missing link (form, form id, attribute map
            // or matching id) gives null rather than an entity-level script.
            if (formDefinition == null) return null
            val formDefinitionId = formDefinition._id ?: return null
            val attributeDefinitions = 
                configCache.formDefinitionAttributeDefinitionsCache[formDefinitionId]
                    as LinkedHashMap<String, AttributeDefinitionData>?
            ?: return null
            // Matches on the definition's id, not on the map key, and takes the first match in the
            // map's insertion order.
            val attributeDefinition = attributeDefinitions.values.firstOrNull { it.id == attributeDefinitionId }
            return attributeDefinition?.script
        }
        
        // For entity-level scripts (postLoad, preSave, onAttributeChanged), 
        // check DomainItemType first, then fallback to FormDefinition
        val domainItemTypeData = domainItemTypeId?.let { 
            configCache.domainItemTypeCache[it] as DomainItemType? 
        }
        // Each entity-level script comes from the domain item type when it has one, and from its
        // form definition only when the type's value is null. For example, a type with preSave set
        // and a form with presave set yields the type's preSave.
        return when (type) {
            ScriptType.POSTLOAD -> domainItemTypeData?.postLoad ?: formDefinition?.postload
            ScriptType.PRESAVE -> domainItemTypeData?.preSave ?: formDefinition?.presave
            ScriptType.ON_ATTRIBUTE_CHANGED -> domainItemTypeData?.onAttributeChanged ?: formDefinition?.onattributechanged
        }
    }
    
    // ============================================================================
    // Script execution methods
    // ============================================================================

    override fun runPreSaveScript(
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (ScriptResult?) -> Unit
    ) {
        // This check throws before the early return below, so a missing callback fails even when
        // the item has no pre-save script.
        requireCallbackInitialized()
        val preSaveScript = getScript(dataProvider.getDomainItemTypeId(), ScriptType.PRESAVE)
        // With no script nothing is launched, and onResult is not called in this case.
        if (preSaveScript.isNullOrEmpty()) {
            debug("No pre-save script for form definition")
            return
        }

        // The manager and id lookups run inside the launched coroutine. Failures there, including
        // a null user id rejected by checkNotNull, reach the catch below and show an error
        // snackbar instead of throwing to the caller.
        scope.launch {
            try {
                // A null manager ends the coroutine quietly: getScriptManager has already logged
                // it, no snackbar is shown and onResult is not called.
                val scriptManager = getScriptManager() ?: return@launch
                val currentUserId = checkNotNull(credentials.getUserId())
                // The project id falls back to GlobalState.currentApplicationId and then to an
                // empty string.
                val currentApplicationId = credentials.getProjectId() ?: GlobalState.currentApplicationId ?: ""
                
                // The result goes through handleScriptResult first, so dialogs and success data
                // are handled before onResult receives the same result, or null.
                scriptManager.runPreSaveScript(
                    scope = scope,
                    scriptToRun = preSaveScript,
                    domainItemDataOriginal = dataProvider.getDomainItemData(),
                    domainItemAttributes = dataProvider.getDomainItemAttributes(),
                    customFieldPages = dataProvider.getCustomFieldPages(),
                    userId = currentUserId,
                    projectId = currentApplicationId,
                    onComplete = { result -> onResult(handleScriptResult(result)) }
                )
            } catch (e: Exception) {
                errorLog("Error running pre-save script", e)
                scriptExecutionCallback?.onScriptError("Script execution failed: ${e.message}", SnackbarType.ERROR)
            }
        }
    }

    /**
     * Unlike the pre-save run, this suspend function does its lookups in the caller's coroutine
     * without launching a new one. The scope is only passed on to the ScriptManager, and
     * completion arrives through onComplete.
     */
    override suspend fun runPostLoadScript(
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (ScriptResult?) -> Unit
    ) {
        requireCallbackInitialized()
        val postLoadScript = getScript(dataProvider.getDomainItemTypeId(), ScriptType.POSTLOAD)
        if (postLoadScript.isNullOrEmpty()) {
            info("No post-load script for form definition")
            return
        }

        debug("Running post load script: $postLoadScript")
        // Exceptions thrown while getting the manager or the user id, or while starting the
        // script, are caught here and shown as an error snackbar.
        try {
            val scriptManager = getScriptManager() ?: return
            val currentUserId = checkNotNull(credentials.getUserId())
            val currentApplicationId = credentials.getProjectId() ?: GlobalState.currentApplicationId ?: ""
            
            scriptManager.runPostLoadScript(
                scope = scope,
                scriptToRun = postLoadScript,
                domainItemData = dataProvider.getDomainItemData(),
                parentDomainItemId = dataProvider.parentDomainItemId,
                domainItemAttributes = dataProvider.getDomainItemAttributes(),
                customFieldPages = dataProvider.getCustomFieldPages(),
                userId = currentUserId,
                projectId = currentApplicationId,
                onComplete = { result -> onResult(handleScriptResult(result)) }
            )
        } catch (e: Exception) {
            errorLog("Error running post load script", e)
            scriptExecutionCallback?.onScriptError("Script execution failed: ${e.message}", SnackbarType.ERROR)
        }
    }

    /**
     * Returns true only when a script was found, a ScriptManager exists and the run was launched.
     * False means no script started and onResult will not be called. The provider's attribute
     * definition id selects that attribute's own script; when the id is null, the entity-level
     * on-attribute-changed script is used.
     */
    override fun runOnAttributeChangedScript(
        columnName: String?,
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (ScriptResult?) -> Unit
    ): Boolean {
        requireCallbackInitialized()
        val onAttributeChangedScript = getScript(
            dataProvider.getDomainItemTypeId(),
            ScriptType.ON_ATTRIBUTE_CHANGED,
            dataProvider.getAttributeDefinitionId()
        )
        if (onAttributeChangedScript.isNullOrEmpty()) {
            info("No on-attribute-changed script for form definition")
            return false
        }

        debug("Running On Attribute Changed script: $onAttributeChangedScript")
        // Claimed before the coroutine starts, so a later call for another column overwrites it
        // and makes this run's result stale.
        scriptRunningAttribute = columnName
        
        // The claim is released when no manager can be obtained, because no coroutine will be
        // launched to clear it.
        val scriptManager = getScriptManager() ?: run {
            scriptRunningAttribute = null
            return false
        }
        // This lookup runs outside the launched coroutine and its try, so a null user id throws
        // IllegalStateException straight to the caller.
        val currentUserId = checkNotNull(credentials.getUserId())
        val currentApplicationId = credentials.getProjectId() ?: GlobalState.currentApplicationId ?: ""

        scope.launch {
            // Evaluated at completion time rather than captured at start. For example, if column
            // "a" starts a script and the user then edits column "b", scriptRunningAttribute
            // becomes "b". The result, error or missing-parent message of "a" is then dropped, and
            // only the outcome for "b" reaches onResult.
            val isThisScriptStillRunning = {
                columnName == scriptRunningAttribute // user hasn't switched to another scripting attribute before this script completed
            }

            try {
                // Check if parentDomainItemId is null before running the script
                if (dataProvider.parentDomainItemId == null) {
                    // Without a parent id the script is not started. The caller gets a
                    // ScriptResult built from this message, which skips handleScriptResult, so no
                    // dialog is shown for it.
                    warn("Invalid script for: $columnName, parentDomainItemId is null")
                    if (isThisScriptStillRunning()) {
                        scriptRunningAttribute = null
                        onResult(ScriptResult("No parent_domain_item_id found to run script"))
                    }
                    return@launch
                }

                // Completion clears the claim only while this run still owns it, so an older run
                // of this method never resets a newer run's claim.
                scriptManager.runOnAttributeChangeScript(
                    scope = scope,
                    onAttributeChangeScript = onAttributeChangedScript,
                    domainItemData = dataProvider.getDomainItemData(),
                    domainItemAttributes = dataProvider.getDomainItemAttributes(),
                    parentDomainItemId = dataProvider.parentDomainItemId,
                    currentEdittingElement = columnName,
                    userId = currentUserId,
                    projectId = currentApplicationId,
                    isCreate = dataProvider.isCreate ?: false,
                    onComplete = { result ->
                        if (isThisScriptStillRunning()) {
                            scriptRunningAttribute = null
                            onResult(handleScriptResult(result))
                        }
                    },
                    customFieldPages = dataProvider.getCustomFieldPages()
                )
            } catch (e: Exception) {
                // Errors from stale runs are neither logged nor shown, following the same rule as
                // results.
                if (isThisScriptStillRunning()) {
                    scriptRunningAttribute = null
                    errorLog("Error running script for attribute", e)
                    scriptExecutionCallback?.onScriptError("Script execution failed: ${e.message ?: "Unknown error"}", SnackbarType.ERROR)
                }
            }
        }
        
        // True only means the coroutine was launched. The result arrives later through onResult,
        // or not at all if the run has become stale.
        return true
    }

    /**
     * Runs a trigger button script, choosing how to execute it from the trigger type.
     * 
     * @param columnName The attribute column name
     * @param script The script content to execute
     * @param trigger The script trigger type that determines execution behavior
     * @param dataProvider Interface providing form data and context
     * @param scope Coroutine scope for async operations
     * @param onResult Callback for script result
     * @param onShowProgress Callback to show progress UI
     * @param onHideProgress Callback to hide progress UI
     */
    override fun runScriptFromTriggerType(
        columnName: String?,
        script: String,
        trigger: ScriptData.Trigger,
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (ScriptResult?) -> Unit,
        onShowProgress: () -> Unit,
        onHideProgress: () -> Unit
    ) {
        requireCallbackInitialized()

        // An empty script gets onResult(null) right away. The entity-level run methods, by
        // contrast, return without calling onResult.
        if (script.isEmpty()) {
            info("Script is empty for trigger button")
            onResult(null)
            return
        }

        info("Running script trigger button for: $columnName with trigger: $trigger")

        // This claim is shared with runOnAttributeChangedScript, so starting a trigger script
        // makes any pending attribute-change run stale. The trigger branches below clear the claim
        // without checking who owns it.
        scriptRunningAttribute = columnName

        // Unlike the other run methods, a missing manager is reported here through onResult(null)
        // after the claim is released.
        val scriptManager = getScriptManager()
        if (scriptManager == null) {
            errorLog("ScriptManager not available")
            scriptRunningAttribute = null
            onResult(null)
            return
        }
        
        // As in the attribute-change run, a null user id throws from here to the caller before the
        // coroutine starts.
        val currentUserId = checkNotNull(credentials.getUserId())
        val currentApplicationId = credentials.getProjectId() ?: GlobalState.currentApplicationId ?: ""

        scope.launch {
            try {
                // The trigger only picks which ScriptManager entry point runs the script. The
                // script text comes from the caller, not from getScript.
                when (trigger) {
                    // Attribute-change execution, passing the edited column name
                    ScriptData.Trigger.AttributeChanged, ScriptData.Trigger.JavascriptAttribute -> {
                        // Only this branch looks for an action in the result. The processed result
                        // is handed to the suspend handleScriptResult overload in a new coroutine,
                        // so an external process may launch while onResult is already handling the
                        // same result.
                        scriptManager.runOnAttributeChangeScript(
                            scope = scope,
                            onAttributeChangeScript = script,
                            domainItemData = dataProvider.getDomainItemData(),
                            domainItemAttributes = dataProvider.getDomainItemAttributes(),
                            parentDomainItemId = dataProvider.parentDomainItemId,
                            currentEdittingElement = columnName,
                            userId = currentUserId,
                            projectId = currentApplicationId,
                            isCreate = dataProvider.isCreate ?: false,
                            customFieldPages = dataProvider.getCustomFieldPages(),
                            onComplete = { result ->
                                scriptRunningAttribute = null
                                val processedResult = handleScriptResult(result)
                                scope.launch { handleScriptResult(processedResult, onShowProgress, onHideProgress) }
                                onResult(processedResult)
                            }
                        )
                    }

                    // Post-load execution without the edited column name
                    ScriptData.Trigger.PostLoad -> {
                        // Post-load runs receive the parent id but no edited column and no
                        // isCreate flag.
                        scriptManager.runPostLoadScript(
                            scope = scope,
                            scriptToRun = script,
                            domainItemData = dataProvider.getDomainItemData(),
                            parentDomainItemId = dataProvider.parentDomainItemId,
                            domainItemAttributes = dataProvider.getDomainItemAttributes(),
                            customFieldPages = dataProvider.getCustomFieldPages(),
                            userId = currentUserId,
                            projectId = currentApplicationId,
                            onComplete = { result ->
                                scriptRunningAttribute = null
                                onResult(handleScriptResult(result))
                            }
                        )
                    }

                    // Form submission pattern (validation, pre-save data collection)
                    ScriptData.Trigger.PreSave,
                    ScriptData.Trigger.PreAction -> {
                        // PreSave and PreAction share the pre-save entry point, which receives no
                        // parent id and no edited column.
                        scriptManager.runPreSaveScript(
                            scope = scope,
                            scriptToRun = script,
                            domainItemDataOriginal = dataProvider.getDomainItemData(),
                            domainItemAttributes = dataProvider.getDomainItemAttributes(),
                            customFieldPages = dataProvider.getCustomFieldPages(),
                            userId = currentUserId,
                            projectId = currentApplicationId,
                            onComplete = { result ->
                                scriptRunningAttribute = null
                                onResult(handleScriptResult(result))
                            }
                        )
                    }
                    else -> {
                        // For unknown trigger types, default to on-attribute-change behavior
                        warn("Unknown trigger type: $trigger, defaulting to AttributeChanged behavior")
                        // Any other trigger runs as an attribute change, but its result is not
                        // checked for actions. An action is therefore executed only for the
                        // AttributeChanged and JavascriptAttribute triggers.
                        scriptManager.runOnAttributeChangeScript(
                            scope = scope,
                            onAttributeChangeScript = script,
                            domainItemData = dataProvider.getDomainItemData(),
                            domainItemAttributes = dataProvider.getDomainItemAttributes(),
                            parentDomainItemId = dataProvider.parentDomainItemId,
                            currentEdittingElement = columnName,
                            userId = currentUserId,
                            projectId = currentApplicationId,
                            isCreate = dataProvider.isCreate ?: false,
                            customFieldPages = dataProvider.getCustomFieldPages(),
                            onComplete = { result ->
                                scriptRunningAttribute = null
                                onResult(handleScriptResult(result))
                            }
                        )
                    }
                }
            } catch (e: Exception) {
                // Catches failures while starting the script. The claim is cleared
                // unconditionally, the error becomes a snackbar, and onResult is not called.
                scriptRunningAttribute = null
                errorLog("Error running script trigger button", e)
                scriptExecutionCallback?.onScriptError(
                    "Script execution failed: ${e.message}", 
                    SnackbarType.ERROR
                )
            }
        }
    }

    /**
     * Turns a finished result into UI feedback and returns the same result unchanged, with null
     * staying null, so callers can still read its attributes and data.
     */
    private fun handleScriptResult(result: ScriptResult?): ScriptResult? {
        requireCallbackInitialized()

        if (result == null) {
            warn("ScriptResult is null, cannot handle result.")
            return null
        }
        // True when at least one returned attribute has a non-null validation. For example,
        // attributes {x with a validation, y without} count, while an empty or null map does not.
        val hasFieldValidations = !result.attributes.isNullOrEmpty() && 
            result.attributes?.values?.any { it.validation != null } == true
        // Branch order decides the outcome. A warning alert wins over a prompt, both win over
        // isFail, and the script-error branch runs only for a result that is neither failed nor
        // successful. Only the final branch forwards data directly.
        when {
            // A warning only shows a dialog. Its data is not passed to onScriptSuccess, either
            // here or when the warning is acknowledged.
            result.isAlertUserWithWarning -> {
                alertDialogDelegate.showAlertDialog(
                    DialogTag.ALERT_WITH_WARNING,
                    result.alertTitle, result.alertMessage, result.alertConfirmButtonLabel, null, false
                )
            }

            result.isAlertUserWithPrompt -> {
                // Held until the user answers in onDialogResponse. A second prompt before then
                // replaces the first prompt's result.
                pendingScriptResult = result
                alertDialogDelegate.showAlertDialog(
                    DialogTag.ALERT_WITH_PROMPT,
                    result.alertTitle, result.alertMessage, result.alertConfirmButtonLabel, result.alertCancelButtonLabel, false
                )
            }

            result.isFail -> {
                // With field validations no dialog appears. The result is returned as it is, so
                // its per-field validations remain on the attributes.
                if (hasFieldValidations) {
                    warn(
                        "Script failed with field-specific validations: ${result.attributes?.size} fields"
                    )
                } else {
                    warn("Script failed with message: ${result.errorMessage}")
                    // The dialog text embeds the script's error message in the validation string
                    // when there is one, and falls back to the general validation text otherwise.
                    alertDialogDelegate.showAlertDialog(
                        DialogTag.VALIDATION_FAIL,
                        text(SharedRes.strings.form_validation_title),
                        result.errorMessage
                            ?.let { currentScriptError -> text(SharedRes.strings.form_validation, currentScriptError)}
                            ?: text(SharedRes.strings.form_validation_general),
                        null, null, true)
                }
            }

            // A result that is neither failed nor successful gets the generic script-error dialog.
            // Its own message is only logged.
            !result.isSuccess -> {
                errorLog(
                    "Script failed with error" 
                    + if (result.errorMessage.isNullOrEmpty()) "" else " (message: ${result.errorMessage})"
                )
                alertDialogDelegate.showAlertDialog(
                    DialogTag.VALIDATION_FAIL,
                    text(SharedRes.strings.form_script_error_title),
                    text(SharedRes.strings.form_script_error),
                    null, null, true)
            }

            else -> {
                // A successful result with empty data triggers no callback.
                if (result.data.isNotEmpty()) {
                    scriptExecutionCallback?.onScriptSuccess(result.data)
                }
            }
        }
        return result
    }

    /**
     * Each dialog tag is handled on its own. Only a confirmed prompt forwards data, and a
     * cancelled prompt reports an INFO snackbar rather than an error.
     */
    override fun onDialogResponse(dialogTag: DialogTag, isPositive: Boolean) {
        when (dialogTag) {
            // Only a positive response closes the warning dialog here; a negative response leaves
            // the dialog state as it was.
            DialogTag.ALERT_WITH_WARNING -> {
                if (isPositive) {
                    // User acknowledged warning
                    info("User acknowledged script warning")
                    alertDialogDelegate.updateDialogState(null)
                }
            }
            DialogTag.ALERT_WITH_PROMPT -> {
                if (isPositive) {
                    // User confirmed prompt
                    info("User confirmed script prompt")
                    alertDialogDelegate.updateDialogState(null)
                    // The data held back when the prompt appeared is forwarded now unless it is
                    // empty, and the pending result is cleared either way.
                    pendingScriptResult?.let { pending ->
                        if (pending.data.isNotEmpty()) {
                            scriptExecutionCallback?.onScriptSuccess(pending.data)
                        }
                    }
                    pendingScriptResult = null
                } else {
                    // User cancelled, notify error with info style (not red)
                    alertDialogDelegate.updateDialogState(null)
                    pendingScriptResult = null
                    scriptExecutionCallback?.onScriptError("Script execution cancelled by user", SnackbarType.INFO)
                }
            }
            // Validation and script-error dialogs close on any response.
            DialogTag.VALIDATION_FAIL -> {
                alertDialogDelegate.updateDialogState(null)
            }
            else -> {
                // Unhandled script-related dialog button response
                warn("Unhandled script dialog tag: $dialogTag")
            }
        }
    }

    /**
     * Looks for an action in the script result and executes it.
     */
    private suspend fun handleScriptResult(
        result: ScriptResult?,
        onShowProgress: () -> Unit,
        onHideProgress: () -> Unit
    ) {
        // A null result is logged and ignored. Exceptions that escape the action are only logged
        // and are never shown to the user.
        if (result == null) {
            info("Custom script returned null result")
            return
        }

        info("Processing custom script result: ${result.status}")
        
        try {
            result.action?.let { action ->
                info("Found action in script result: ${action.actionName}")
                executeScriptAction(action, onShowProgress, onHideProgress)
            }
        } catch (e: Exception) {
            errorLog("Failed to execute action from script result", e)
        }
    }

    /**
     * Executes an action returned by a script.
     */
    private suspend fun executeScriptAction(actionData: ScriptAction, onShowProgress: () -> Unit, onHideProgress: () -> Unit) {
        // The action name must match this exact string. Any other action is logged and ignored,
        // and no progress callback is called for it.
        if (actionData.actionName == "LAUNCH_EXTERNAL_PROCESS") {
            handleLaunchExternalProcess(actionData.data, onShowProgress, onHideProgress)
        } else {
            warn("Unknown script action: ${actionData.actionName}")
        }
    }

    /**
     * Returns the OS key used to pick the command for the current platform
     */
    fun getOsKey(): String {
        // The checks run in order and the first match wins. "darwin" contains "win" but is caught
        // by the mac check first, and "Windows 11" lowercases to "windows 11" and gives windows.
        val platformName = getPlatformName().lowercase()
        return when {
            platformName.contains("android") -> "android"
            platformName.contains("ios") -> "ios"
            platformName.contains("mac") || platformName.contains("darwin") -> "mac"
            platformName.contains("windows") || platformName.contains("win") -> "windows"
            else -> ""
        }
    }

    /**
     * Handles the LAUNCH_EXTERNAL_PROCESS action.
     * The action data holds a `command` object keyed by OS and a `type` string.
     */
    private suspend fun handleLaunchExternalProcess(actionData: JsonElement?, onShowProgress: () -> Unit, onHideProgress: () -> Unit) {
        // Every early exit calls onHideProgress, so the hide callback runs on each failure path,
        // including those reached before onShowProgress is called.
        val actionObj = actionData as? JsonObject ?: run {
            errorLog("Invalid action data for LAUNCH_EXTERNAL_PROCESS")
            onHideProgress()
            return
        }

        try {
            info("Processing $actionObj action")
            
            // Get the command JsonObject
            val commandField = actionObj["command"]
            // The command must be an object keyed by the values getOsKey returns, such as
            // "android" or "windows". Any other shape ends the action.
            val commandMap = commandField as? JsonObject ?: run {
                errorLog("Command field is not a JsonObject: $commandField")
                onHideProgress()
                return
            }

            // Select OS-specific command from the JsonObject
            val osKey = getOsKey()
            // jsonPrimitive throws for a non-primitive value such as an object or array. The catch
            // below handles that and reports it as a launch failure snackbar.
            val command = commandMap[osKey]?.jsonPrimitive?.content

            val type = actionObj["type"]?.jsonPrimitive?.content

            // A missing command for this OS or a missing type ends the action with two log lines
            // and no snackbar.
            if (command == null || type == null) {
                errorLog("Missing command or type. OS: $osKey, Platform: ${getPlatformName()}")
                // commandMap is already a JsonObject, so this logs its own keys.
                errorLog("Available OS keys in command map: ${commandMap.jsonObject.keys}")
                onHideProgress()
                return
            }

            info("Launching external process: command=$command, type=$type")

            // Launch external process using WACHS ExternalProcessManager
            onShowProgress()
            // onShowProgress is called just before this and also passed on. withResult calls
            // onHideProgress before checking the outcome, so progress is hidden after both success
            // and failure.
            val result = externalProcessManager.launchExternalProcess(
                command = command,
                type = type,
                showProgress = onShowProgress,
                hideProgress = onHideProgress,
                withResult = { result ->
                    info("External process completed: $result")
                    onHideProgress()
                    when (result) {
                        is ExternalProcessResult.Success -> {
                            info("Successfully launched external process")
                        }
                        is ExternalProcessResult.Failure -> {
                            val errorMsg = result.message ?: result.throwable?.message ?: "Failed to launch external process"
                            // For this one type the user sees a fixed localized message. For any
                            // other type the text comes from the failure's message, then its
                            // throwable's message, then a default.
                            val userMessage = if (type == "WACHS_CONTROLLER") {
                                text(SharedRes.strings.failed_to_launch_wachs_controller)
                            } else {
                                errorMsg
                            }

                            // Show snackbar with error message
                            scriptExecutionCallback?.onScriptError(userMessage, SnackbarType.ERROR)
                        }
                    }
                }
            )
            // The returned value is only logged; the outcome is handled in withResult.
            info("External process result: $result")
        } catch (e: Exception) {
            // Hides progress and shows the exception's message. This covers bad JSON values as
            // well as exceptions thrown by the process manager.
            errorLog("Failed to handle LAUNCH_EXTERNAL_PROCESS action", e)
            onHideProgress()
            
            // Show snackbar with error message
            scriptExecutionCallback?.onScriptError(
                "Failed to launch external process: ${e.message}",
                SnackbarType.ERROR
            )
        }
    }

}
