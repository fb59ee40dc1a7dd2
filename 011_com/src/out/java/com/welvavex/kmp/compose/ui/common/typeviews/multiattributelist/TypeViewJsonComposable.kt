/*
 * Derives date limits and drives a timer card for attribute editing. Coded-value attributes can
 * limit the minimum or maximum date of other date fields in a shared attribute map. The original
 * limits are saved once so they can be restored when a limit is switched off. The timer view maps
 * the stored timer state to a button label and enabled flag. A click advances the timer JSON with
 * the current time and reports it through the event callback.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DateConstraintType
import com.welvavex.kmp.compose.ui.content.domainitem.DateRangeValidationHelper
import kotlinx.datetime.Clock

/**
 * Initializes all constraints for the given attributes and returns a new map with updated states.
 */
private fun initializeConstraints(
    attributes: Map<String, AttributeUiState>,
): Map<String, AttributeUiState> {
    // Modify a copy of the map
    val updatedMap = attributes.toMutableMap()
    
    // Process each field with constraints
    attributes.values.forEach { attribute ->
        updateConstraints(updatedMap, attribute)
    }
    
    // Targets are read back from the updated map, so several coded-value fields that constrain the
    // same date field build on each other. Sources come from the unchanged input.
    return updatedMap.toMap() // Convert to immutable map at the end
}

/**
 * Updates date constraints for a specific attribute.
 * Mutates the given map instead of creating new copies.
 */
fun updateConstraints(
    attributes: MutableMap<String, AttributeUiState>,
    updatedAttribute: AttributeUiState,
) {
    // Only process CODED_VALUE fields
    if (updatedAttribute.fieldType != FieldType.CODED_VALUE) {
        // Only coded-value attributes act as constraint sources. Date fields are changed only as
        // targets.
        return
    }
    
    // Extract constraint information
    val dateConstraints = DateRangeValidationHelper.extractDateRangeConstraints(updatedAttribute)
    if (dateConstraints == null) {
        return
    }
    
    // Process each constraint
    dateConstraints.forEach { (_, constraintInfo) ->
        // Find the target date field to apply constraint to
        val targetDateColumnName = constraintInfo.columnName
        val targetDateField = attributes[targetDateColumnName]
        if (targetDateField == null) {
            // Leaves this constraint only, so constraints naming absent columns are skipped while
            // the rest still apply.
            return@forEach
        }
        
        // Initialize originalConfig if not set
        val targetConfig = (targetDateField.config ?: AttributeDefinitionData.Config()).let { config ->
            if (config.originalConfig == null) {
                // Saves the config as it was before any constraint touched it. Once originalConfig
                // is set it is never overwritten, so the restore branches below return the
                // first-seen limits.
                config.copy(originalConfig = config)
            } else {
                config
            }
        }
        
        // Update config based on constraint type
        val updatedConfig = when (constraintInfo.dateConstraintType) {
            DateConstraintType.START_DATE -> {
                val minDateToUse = if (constraintInfo.applyConstraint) {
                    constraintInfo.constraintValue
                } else {
                    // Switching the constraint off restores the saved limit. For example, a field
                    // with minDate A that was constrained to B now goes back to A.
                    targetConfig.originalConfig?.minDate
                }
                targetConfig.copy(minDate = minDateToUse)
            }
            DateConstraintType.END_DATE -> {
                val maxDateToUse = if (constraintInfo.applyConstraint) {
                    constraintInfo.constraintValue
                } else {
                    targetConfig.originalConfig?.maxDate
                }
                // Only maxDate changes here. Any minDate set by a START_DATE constraint on the
                // same field is kept.
                targetConfig.copy(maxDate = maxDateToUse)
            }
        }
        
        // Update target date field with new config (mutate map directly)
        attributes[targetDateColumnName] = targetDateField.copy(config = updatedConfig)
    }
}

@Composable
internal fun AttributeTimerEditView(
    attribute: AttributeUiState,
    onEvent: (MultiAttributeCallback) -> Unit,
) {
    // A null config or a false flag renders nothing.
    if (attribute.config?.allowStartStopBreak != true) {
        return
    }
    // The state is read at composition time, and the click handler uses this snapshot to pick the
    // callback.
    val timerFieldValue = attribute.value.toTimerModel()
    val timerButtonText: String
    val timerButtonEnabled: Boolean
    when (timerFieldValue.timerState) {
        TimerState.INITIAL -> {
            timerButtonText = Res.string.domainItem_timer_start
            timerButtonEnabled = true
        }

        TimerState.STARTED -> {
            timerButtonText = Res.string.domainItem_timer_stop
            timerButtonEnabled = true
        }

        TimerState.RUNNING -> {
            timerButtonText = Res.string.domainItem_timer_break
            timerButtonEnabled = true
        }

        // Button stays enabled only while a break is running
        TimerState.BREAK, TimerState.BREAK_COMMITTED -> {
            timerButtonText = Res.string.domainItem_time_break_running
            timerButtonEnabled = timerFieldValue.timerState == TimerState.BREAK
        }
    }

    Spacer(Modifier.size(12.dp))


    TimerCard(
        modifier = Modifier.fillMaxWidth(),
        buttonText = timerButtonText,
        timeValue = timerFieldValue.dateTimeRange,
        isButtonEnabled = timerButtonEnabled,
        onButtonClick = {
            val now = Clock.System.now().toEpochMilliseconds()
            val updatedValue = attribute.value.toTimerModel {
                // The builder works out the next timer state from the click time, and the result
                // is serialised back to JSON.
                calculateTimerState(onClock = now)
            }.jsonString

            val callback = when (timerFieldValue.timerState) {
                TimerState.RUNNING -> TimerCallback.AddBreakClicked
                TimerState.BREAK -> TimerCallback.EndBreakClicked
                TimerState.STARTED -> TimerCallback.OnClockClicked
                TimerState.INITIAL -> TimerCallback.OnClockClicked
                // This matches the disabled button: a committed break sends no event.
                TimerState.BREAK_COMMITTED -> null
            }

            if (callback != null) {
                // modelId repeats the definition sys id, and clientId repeats the item uri.
                onEvent(
                    ProcessDataCallback.OnAddButtonClicked(
                        sequenceNumber = attribute.sequenceNumber,
                        uri = attribute.itemUri,
                        actualValue = updatedValue,
                        itemId = attribute.itemId,
                        callback = callback,
                        fieldId = attribute.attributeDefinitionSysId,
                        fieldName = attribute.fieldName,
                        modelId = attribute.attributeDefinitionSysId,
                        clientId = attribute.itemUri,
                    ),
                )
            }
        },
    )
    Spacer(Modifier.size(12.dp))
}

/**
 * Because remember is keyed on both arguments, a new BasicModel is built when either changes. A
 * handler lambda recreated on each recomposition therefore rebuilds the model.
 */
@Composable
internal fun getBasicModel(multiAttributeCallbackHandler: ((MultiAttributeCallback) -> Unit)? = null, isEnabled: Boolean): BasicModel =
    remember(multiAttributeCallbackHandler, isEnabled) {
        BasicModel(multiAttributeCallbackHandler = multiAttributeCallbackHandler,
            isEnabled = isEnabled)
    }
