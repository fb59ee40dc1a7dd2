/*
 * Runs a trigger script for one column of a domain item screen and feeds results from external
 * process events back into that screen. The script receives a snapshot of the current UI state,
 * and the column's progress flag is toggled through updateScriptProgressState, which rewrites the
 * attribute map in domainItemUiState. A map keyed by view model holds one event collector per view
 * model, and each new call cancels the previous collector before starting its own. The collector
 * adds attachments and field values and shows generic messages as snackbars.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.content.script.models.ScriptData
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.wachs.models.ExternalProcessEvent
import com.welvavex.wachs.models.ExternalProcessEvents
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Entries are added and removed only by runScriptFromTriggerType, and an entry is removed on
 * completion only while it still points at the job that completed.
 */
private val externalEventJobs = mutableMapOf<DomainItemViewModel, Job>()

/**
 * Runs the trigger script for the given column and applies attachments and values
 * sent back through external process events.
 * */
internal fun DomainItemViewModel.runScriptFromTriggerType(
    columnName: String,
    script: String,
    trigger: ScriptData.Trigger,
    isCreate: Boolean
) {
    viewModelScope.launch {
        // Snapshot of the current item state handed to the script
        val scriptProvider = object : ScriptProviderInterface {
            // These initializers run once, when the object is built, so the script sees the state
            // as it was at launch and not later edits.
            override val domainItemTypeId: String = domainItemUiState.value.domainItemTypeId
            override var attributeDefinitionId: String? = null
            override val domainItemData: DomainItemData? = this@runScriptFromTriggerType.domainItemData
            override val domainItemAttributes: Map<String, AttributeUiState>? =
                domainItemUiState.value.attributes.domainItemAttributes

            override val customFieldPages: List<CustomFieldPage> =
                domainItemUiState.value.attributes.customFieldPages

            override val isCreate: Boolean? = isCreate
            override val parentDomainItemId: Long? = this@runScriptFromTriggerType.parentDomainItemId
        }
        // The progress callbacks set scriptProgressLoading for columnName to true and then false
        // around the script run.
        scriptHelper.runScriptFromTriggerType(
            columnName,
            script,
            trigger,
            scriptProvider,
            viewModelScope,
            result = { info("ScriptTriggerButton completed: $it") },
            onProgressStart = { updateScriptProgressState(columnName, true) },
            onProgressEnd = { updateScriptProgressState(columnName, false) }
        )
    }
    // Each call replaces the previous collector with one that runs for as long as viewModelScope and
    // applies every event it receives to this call's columnName.
    externalEventJobs.remove(this@runScriptFromTriggerType)?.cancel()
    // This collector is launched right away, alongside the script coroutine rather than after it,
    // so events that arrive while the script runs are already handled.
    val eventJob = viewModelScope.launch {
        ExternalProcessEvents.events.collect { event ->
            when (event) {
                is ExternalProcessEvent.WachsTrqChartModifiedEvent -> {
                    info("WachsTrqChartModifiedEvent called : ColumnName = $columnName")
                    // The loading flag for the column is cleared before the payload check, so it
                    // is cleared even when the payload is null.
                    updateScriptProgressState(
                        columnName = columnName,
                        isShowing = false
                    )
                    val payload = event.payload
                    if (payload != null) {
                        payload.attachments.forEach { attachment ->
                            addNewAttachment(
                                null,
                                attachment.localPath,
                                attachment.name,
                                attachment.extension,
                                null,
                                null,
                                columnName = columnName
                            )
                        }
                        // Keys in values may name columns other than columnName, and each one is
                        // passed to updateField as it stands.
                        payload.values.forEach { (key, value) -> updateField(key, value) }
                    } else {
                        warn("runScriptTriggerButton:DomainItemViewModel: WachsTrqChartModifiedEvent payload is null")
                    }
                }

                is ExternalProcessEvent.GenericEvent -> {
                    info("DomainItemViewModel: Handling GenericEvent with message: ${event.message}")
                    showSnackBarMessage(message = event.message, type = SnackbarType.INFO)
                }
            }
        }
    }
    externalEventJobs[this@runScriptFromTriggerType] = eventJob
    eventJob.invokeOnCompletion {
        // The identity check matters because the cancelled older job can complete after the new
        // job is stored, and its handler must not remove the newer entry.
        if (externalEventJobs[this@runScriptFromTriggerType] === eventJob) {
            externalEventJobs.remove(this@runScriptFromTriggerType)
        }
    }
}

/**
 * Sets scriptProgressLoading on a single attribute and publishes a copied UI state.
 */
internal fun DomainItemViewModel.updateScriptProgressState(
    columnName: String,
    isShowing: Boolean
) {
    viewModelScope.launch {
        val currentState = domainItemUiState.value
        // If the attribute map is null it stays null, and if columnName is absent the copied map
        // is published unchanged; with map {A, B} and columnName A, only A gets the new flag.
        val domainItemAttributes =
            currentState.attributes.domainItemAttributes?.toMutableMap()?.let { domainItemAttributes ->
                domainItemAttributes[columnName]?.let {
                    domainItemAttributes[columnName] = it.copy(scriptProgressLoading = isShowing)
                }
                domainItemAttributes
            }
        updateDomainItemUiStateAttributes(
            currentState.copy(
                attributes = currentState.attributes.copy(
                    domainItemAttributes = domainItemAttributes
                )
            )
        )
    }
}
