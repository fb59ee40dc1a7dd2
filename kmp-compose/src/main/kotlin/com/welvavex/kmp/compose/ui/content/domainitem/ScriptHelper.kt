/*
 * Looks up and runs form scripts for a domain item, then turns each script result into dialogs or
 * data updates. `getScript` resolves the script text from the config cache. The three run methods
 * fetch the current item state from a `ScriptProviderInterface` and hand it to the
 * `ScriptManager`. Each result then passes through `handleScriptResult` before the caller's
 * `onResult` sees it. `initCallback` must be called before any run method or `handleScriptResult`,
 * or they throw. A prompt result is parked in `pendingScriptResult` until `onDialogResponse`
 * either confirms it or drops it.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.internal.StabilityInferred

import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.content.dialog.AlertDialogDelegate
import com.welvavex.kmp.compose.ui.content.script.LazyScriptManager
import com.welvavex.kmp.compose.ui.content.script.ScriptManager
import com.welvavex.kmp.compose.ui.content.script.ScriptType
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.util.debug
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import tables.forms.FormDefinition
import tables.workflow.DomainItemType

/**
 * Holds per-form script state: the callback, the attribute whose script is running, and at most
 * one prompt result awaiting a user answer.
 */
@StabilityInferred(parameters = 0)
class ScriptHelper(
    private val lazyScriptManager: LazyScriptManager,
    private val credentials: CredentialsServiceInterface,
    private val configCache: ConfigCacheInterface,
    override val alertDialogDelegate: AlertDialogDelegate
) : ScriptHelperInterface {

    /**
     * StateFlow emitting dialog state changes for observation.
     */
    private val _dialogState: MutableStateFlow<DialogState?> = MutableStateFlow(null)
    val dialogState: StateFlow<DialogState?> = _dialogState

    // Track which attribute's script is currently running
    // Used to show loading indicator during on-attribute-changed script execution
    override var scriptRunningAttribute: String? = null
        /**
         * Only this module can change it: `runOnAttributeChangedScript` sets it just before
         * launching, and clears it when the result arrives or the coroutine fails or is cancelled.
         */
        internal set

    /**
     * Stays null until `initCallback`. It receives `onScriptSuccess` with result data and
     * `onScriptError` with failure or cancel messages.
     */
    internal var scriptExecutionCallback: ScriptExecutionCallback? = null
        private set

    // Track pending script result for alert-with-prompt scenarios
    private var pendingScriptResult: ScriptResult? = null

    /**
     * Calling this again replaces the earlier callback, so results arriving later go to the new
     * one.
     */
    override fun initCallback(callback: ScriptExecutionCallback) {
        scriptExecutionCallback = callback
    }

    /**
     * Ensure the callback has been initialized before performing operations that require it.
     */
    private fun requireCallbackInitialized() {
        // This check throws synchronously in the caller before any cache lookup. A missing
        // callback therefore never reaches the run methods' try/catch blocks.
        if (scriptExecutionCallback == null) {
            throw IllegalArgumentException("ScriptExecutionCallback not initialized")
        }
    }

    /**
     * Helper to get ScriptManager with error handling
     * @return ScriptManager instance or null if initialization failed
     */
    private fun getScriptManager(): ScriptManager? {
        // An initialization failure of the lazily created manager is logged and turned into null.
        // Callers then skip the script silently: `onResult` is not called and no `onScriptError`
        // is sent.
        return try {
            lazyScriptManager.scriptManager
        } catch (e: Exception) {
            errorLog("Failed to initialize ScriptManager", e)
            null
        }
    }

    // ========== Public API: Script Queries ==========

    /**
     * Get form definition for a domain item type
     */
    override fun getFormDefinition(domainItemTypeId: String): FormDefinition? {
        // Two cache hops: type id to DomainItemType, then its formdefinition id to FormDefinition.
        // A missing entry at either step gives null.
        val domainItemType = configCache.domainItemTypeCache[domainItemTypeId]
        // The `return` inside `let` leaves the whole function. For example, type "T" with
        // formdefinition "F" returns `formDefinitionsCache["F"]`, while a type with no
        // formdefinition falls through to null.
        domainItemType?.formdefinition?.let { formDefId ->
            return configCache.formDefinitionsCache[formDefId]
        }
        return null
    }

    /**
     * Get script for given scriptType
     *
     * Priority: domainItemType level script overrides formDefinition level script
     * - PRESAVE: tries DomainItemType.preSave first, then FormDefinition.presave
     * - POSTLOAD: tries DomainItemType.postLoad first, then FormDefinition.postload
     * - ON_ATTRIBUTE_CHANGED: tries DomainItemType.onAttributeChanged first, then FormDefinition.onattributechanged
     *
     * @param domainItemTypeId The domain item type ID
     * @param type The script type (PRESAVE, POSTLOAD, ON_ATTRIBUTE_CHANGED)
     * @param attributeDefinitionId Optional attribute definition ID for attribute-level scripts
     * @return Script content, or null if no script exists
     */
    override fun getScript(
        domainItemTypeId: String?,
        type: ScriptType,
        attributeDefinitionId: String?
    ): String? {
        // Get the form definition for fallback
        val formDefinition = domainItemTypeId?.let { getFormDefinition(it) }

        // Handle attribute-level script lookup
        if (attributeDefinitionId != null) {
            // Attribute-level scripts hang off the form definition's attribute definitions.
            // Without a form definition, or without a domain item type id, there is nothing to
            // search. When an attribute id is given, `type` is ignored and type-level scripts are
            // never used as a fallback.
            val formDefinitionId = formDefinition?._id ?: return null

            val attributeDefinitionsMap = configCache.formDefinitionAttributeDefinitionsCache[formDefinitionId]
                    // The cast checks only that the cache entry is a Map. Any other entry gives
                    // null, and the lookup ends with null.
                    as? Map<String, AttributeDefinitionData>

            // The match is on each value's `id`, not on the map key. The first matching value
            // wins.
            val attributeDefinition = attributeDefinitionsMap?.values?.find {
                it.id == attributeDefinitionId
            } ?: return null

            // This may be null when the attribute has no script, and callers then treat it as "no
            // script".
            return attributeDefinition.script
        }

        // Get DomainItemType for type-level lookups
        val domainItemType = domainItemTypeId?.let {
            configCache.domainItemTypeCache[it]
        }

        // DomainItemType level script takes precedence over FormDefinition level script
        return when (type) {
            ScriptType.PRESAVE -> {
                // Elvis tests only for null. A null type-level `preSave` with form-level presave
                // "x" yields "x", but an empty type-level string still wins and callers then treat
                // it as no script.
                domainItemType?.preSave ?: formDefinition?.presave
            }

            ScriptType.POSTLOAD -> {
                domainItemType?.postLoad ?: formDefinition?.postload
            }

            ScriptType.ON_ATTRIBUTE_CHANGED -> {
                domainItemType?.onAttributeChanged ?: formDefinition?.onattributechanged
            }
        }
    }

    /**
     * Run pre-save script for data operations
     * Called before data is saved to validate/transform data
     */
    override fun runPreSaveScript(
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (ScriptResult?) -> Unit
    ) {
        requireCallbackInitialized()
        // Type-level lookup only; no attribute definition id is passed.
        val preSaveScript = getScript(dataProvider.getDomainItemTypeId(), ScriptType.PRESAVE)

        // With no script, `onResult` is never invoked, so callers must not wait on it for this
        // case.
        if (preSaveScript.isNullOrEmpty()) {
            debug("No pre-save script for form definition")
            return
        }

        // The work runs in a new coroutine on the caller's scope, and this method returns before
        // the script finishes.
        scope.launch {
            try {
                // With no manager, the coroutine ends without calling `onResult`.
                val scriptManager = getScriptManager() ?: return@launch

                // A missing user id throws here, and the catch below reports it through
                // `onScriptError`. The project id falls back to
                // `GlobalState.currentApplicationId`, and to "" when both are null.
                val userId = credentials.userId ?: throw IllegalStateException("Required value was null.")
                val projectId = credentials.projectId ?: GlobalState.currentApplicationId

                val data = dataProvider.getDomainItemData()
                val attributes = dataProvider.getDomainItemAttributes()
                val customFieldPages = dataProvider.getCustomFieldPages()

                // The manager receives the same scope. Its result is filtered through
                // `handleScriptResult`, which may show a dialog, before `onResult` gets it.
                scriptManager.runPreSaveScript(
                    scope = scope,
                    script = preSaveScript,
                    formDomainItemData = data,
                    formDomainItemAttributes = attributes,
                    pages = customFieldPages,
                    currentUserId = userId,
                    currentAppId = projectId ?: ""
                ) { result ->
                    val effective = handleScriptResult(result)

                    // Always invoke callback with appropriate result
                    onResult(effective)
                }
            } catch (e: CancellationException) {
                // `CancellationException` is a subclass of `Exception`, so this clause must come
                // first. Rethrowing keeps scope cancellation working instead of reporting it as a
                // script error.
                throw e
            } catch (e: Exception) {
                errorLog("Error running pre-save script", e)
                scriptExecutionCallback?.onScriptError("Script execution failed: ${e.message}", SnackbarType.ERROR)
            }
        }
    }

    /**
     * Run post-load script for data operations
     * Called after data is loaded to enrich/modify data/attributes
     * NOTE: body wrapped so synchronous credential/runtime errors cannot escape into the caller.
     */
    override suspend fun runPostLoadScript(
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (ScriptResult?) -> Unit
    ) {
        // Unlike the other two run methods, this one runs in the caller's coroutine and does not
        // launch its own. Missing-script and missing-manager cases still return without calling
        // `onResult`.
        requireCallbackInitialized()

        val postLoadScript = getScript(dataProvider.getDomainItemTypeId(), ScriptType.POSTLOAD)

        if (postLoadScript.isNullOrEmpty()) {
            info("No post-load script for form definition")
            return
        }

        // Logs the full script text at debug level.
        debug("Running post load script: $postLoadScript")

        try {
            val scriptManager = getScriptManager() ?: return

            val userId = credentials.userId ?: throw IllegalStateException("Required value was null.")
            val projectId = credentials.projectId ?: GlobalState.currentApplicationId

            val data = dataProvider.getDomainItemData()
            val attributes = dataProvider.getDomainItemAttributes()
            // Only post-load and on-attribute-changed pass the parent id, as `linkedDomainItemId`.
            val parentDomainItemId = dataProvider.getParentDomainItemId()
            val customFieldPages = dataProvider.getCustomFieldPages()

            scriptManager.runPostLoadScript(
                scope = scope,
                script = postLoadScript,
                formDomainItemData = data,
                linkedDomainItemId = parentDomainItemId,
                formDomainItemAttributes = attributes,
                pages= customFieldPages,
                currentUserId = userId,
                currentAppId = projectId ?: ""
            ) { result ->
                val effective = handleScriptResult(result)

                // Always invoke callback with appropriate result
                onResult(effective)
            }

        } catch (e: CancellationException) {
            // Rethrown so that cancelling the calling coroutine is not turned into an error
            // snackbar.
            throw e
        } catch (e: Exception) {
            errorLog("Error running post load script", e)
            scriptExecutionCallback?.onScriptError("Script execution failed: ${e.message}", SnackbarType.ERROR)
        }
    }

    /**
     * Run on-attribute-changed script for a specific attribute
     *
     * @param columnName The attribute being changed
     * @param dataProvider Provider with domain item data, attributes, and form state
     * @param scope Coroutine scope for async execution
     * @param onResult Callback with the script result after it has been handled.
     */
    override fun runOnAttributeChangedScript(
        columnName: String?,
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (ScriptResult?) -> Unit
    ): Boolean {
        // The returned Boolean tells the caller whether a script run was actually started. False
        // means no script or no manager.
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

        // Returning here happens before `scriptRunningAttribute` is set, so no loading state is
        // left behind.
        val scriptManager = getScriptManager() ?: return false

        // This check sits outside the try and the launch, so a missing user id throws straight to
        // the caller. It happens before `scriptRunningAttribute` is set.
        val userId = credentials.userId ?: throw IllegalStateException("Required value was null.")
        val projectId = credentials.projectId ?: GlobalState.currentApplicationId

        // Track which attribute is running its script
        scriptRunningAttribute = columnName

        // True is returned as soon as this coroutine is launched, long before the script result
        // arrives.
        scope.launch {
            try {
                // The provider is read inside the coroutine, so it reflects the form state when
                // the coroutine runs, not when the change was reported.
                val data = dataProvider.getDomainItemData()
                val attributes = dataProvider.getDomainItemAttributes()
                val parentDomainItemId = dataProvider.getParentDomainItemId()
                val customFieldPages = dataProvider.getCustomFieldPages()

                // A null `isCreate` is treated as false. In `onResult`, the running attribute is
                // cleared before the result is handled, so the loading indicator stops before any
                // dialog appears.
                scriptManager.runOnAttributeChangeScript(
                    scope = scope,
                    script = onAttributeChangedScript,
                    formDomainItemData = data,
                    formDomainItemAttributes = attributes,
                    linkedDomainItemId = parentDomainItemId,
                    changedAttribute = columnName,
                    currentUserId = userId,
                    currentAppId = projectId ?: "",
                    isCreate = dataProvider.isCreate() ?: false,
                    onResult = { result ->
                        scriptRunningAttribute = null
                        val effective = handleScriptResult(result)

                        // Always invoke callback with appropriate result
                        onResult(effective)
                    },
                    pages = customFieldPages
                )
            } catch (e: CancellationException) {
                // Cleared on cancellation too, so a cancelled script cannot leave the indicator
                // stuck.
                scriptRunningAttribute = null
                throw e
            } catch (e: Exception) {
                scriptRunningAttribute = null
                errorLog("Error running on-attribute-changed script", e)
                scriptExecutionCallback?.onScriptError("Script execution failed: ${e.message}", SnackbarType.ERROR)
            }
        }
        return true
    }

    /**
     * The branches are checked in order, and only the first match acts: warning alert, prompt
     * alert, failure with field validations (log only), other failure (dialog), other non-success
     * (error dialog), and otherwise success. For example, a failed result whose attributes map
     * holds one value with a validation only logs, leaving the per-field errors to the caller.
     */
    internal fun handleScriptResult(result: com.welvavex.kmp.scripting.ScriptResult?): ScriptResult? {
        requireCallbackInitialized()

        if (result == null) {
            warn("ScriptResult is null, cannot handle result.")
            return null
        }

        // An empty map becomes null through `takeIf` and yields false. The flag is true only when
        // at least one attribute value carries a validation.
        val hasFieldValidations = result.attributes?.takeIf { it.isNotEmpty() }?.values?.any { it.validation != null } ?: false

        when {
            // This branch comes first, so an alert-with-warning result shows only the warning. Its
            // data is not forwarded to `onScriptSuccess`.
            result.isAlertUserWithWarning() -> {
                alertDialogDelegate.showAlertDialog(
                    tag = DialogTag.ALERT_WITH_WARNING,
                    title = result.alertTitle,
                    message = result.alertMessage,
                    positive = result.alertConfirmButtonLabel,
                    negative = null
                )
            }
            result.isAlertUserWithPrompt() -> {
                // The result is kept so that `onDialogResponse` can apply its data after
                // confirmation. A newer prompt overwrites any earlier unanswered one.
                pendingScriptResult = result
                alertDialogDelegate.showAlertDialog(
                    tag = DialogTag.ALERT_WITH_PROMPT,
                    title = result.alertTitle,
                    message = result.alertMessage,
                    positive = result.alertConfirmButtonLabel,
                    negative = result.alertCancelButtonLabel
                )
            }
            result.isFail() && hasFieldValidations -> {
                warn("Script failed with field-specific validations: ${result.attributes?.size} fields")
            }
            // A failure with a message uses the formatted validation text; without one, the
            // general validation text is used.
            result.isFail() -> {
                val message = result.errorMessage
                warn("Script failed with message: $message")

                val title = text(SharedRes.strings.form_validation_title)
                val dialogMessage = if (message != null) {
                    text(SharedRes.strings.form_validation, message)
                } else {
                    text(SharedRes.strings.form_validation_general)
                }
                alertDialogDelegate.showAlertDialog(
                    tag = DialogTag.VALIDATION_FAIL,
                    title = title,
                    message = dialogMessage,
                    negative = null
                )
            }
            // Reached by results that are neither alerts, failures nor successes. The error
            // message, if any, goes only to the log, and the user sees a generic script-error
            // dialog.
            !result.isSuccess() -> {
                val errorMsg = result.errorMessage
                val logMsg = if (!errorMsg.isNullOrEmpty()) " (message: $errorMsg)" else ""
                errorLog("Script failed with error$logMsg")
                alertDialogDelegate.showAlertDialog(
                    tag = DialogTag.VALIDATION_FAIL,
                    title = text(SharedRes.strings.form_script_error_title),
                    message = text(SharedRes.strings.form_script_error),
                    negative = null
                )
            }
            else -> {
                // A success with empty data does not notify the callback.
                val hasData = result.data.isNotEmpty()
                if (hasData) {
                    scriptExecutionCallback?.onScriptSuccess(result.data)
                }
            }
        }
        // The input is returned unchanged even when a dialog was shown, so `onResult` callers get
        // the full result to inspect themselves.
        return result
    }

    /**
     * This method does not require the callback, and uses safe calls so it simply skips
     * notifications when none is set.
     */
    override fun onDialogResponse(dialogTag: DialogTag, isPositive: Boolean) {
        when(dialogTag) {
            DialogTag.ALERT_WITH_WARNING -> {
                // Only a positive answer clears the warning dialog state; a negative one changes
                // nothing.
                if (isPositive) {
                    info("User acknowledged script warning")
                    alertDialogDelegate.updateDialogState(null)
                }
            }
            DialogTag.ALERT_WITH_PROMPT -> {
                if (isPositive) {
                    info("User confirmed script prompt")
                    alertDialogDelegate.updateDialogState(null)
                    // Pending data is applied only on confirmation, and only when it is not empty.
                    // The pending slot is cleared either way.
                    pendingScriptResult?.let { pending ->
                        if (pending.data.isNotEmpty()) {
                            scriptExecutionCallback?.onScriptSuccess(pending.data)
                        }
                    }
                    pendingScriptResult = null
                } else {
                    // Cancelling a prompt closes it, drops its pending result and reports an
                    // INFO-level cancel.
                    alertDialogDelegate.updateDialogState(null)
                    pendingScriptResult = null
                    scriptExecutionCallback?.onScriptError("Script execution cancelled by user", SnackbarType.INFO)
                }
            }
            // A validation dialog is closed whichever button was pressed.
            DialogTag.VALIDATION_FAIL -> {
                alertDialogDelegate.updateDialogState(null)
            }
            else -> warn("Unhandled script dialog tag: $dialogTag")
        }
    }
}
