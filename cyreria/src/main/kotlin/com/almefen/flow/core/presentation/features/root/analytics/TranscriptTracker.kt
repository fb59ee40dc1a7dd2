/*
 * Turns dictation-flow milestones into analytics events and hands each one to the dispatcher.
 * Every method converts the OperationMode to its enum name and copies its other arguments into the
 * matching event. Failure events carry the error's class name instead of the error itself.
 * @Factory lets Koin build a new instance for each injection.
 */
package com.almefen.flow.core.presentation.features.root.analytics

import com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher
import com.almefen.flow.core.domain.analytics.EnhancementCompleted
import com.almefen.flow.core.domain.analytics.EnhancementFailed
import com.almefen.flow.core.domain.analytics.FinalizationFailed
import com.almefen.flow.core.domain.analytics.RecordingCompleted
import com.almefen.flow.core.domain.analytics.RecordingStarted
import com.almefen.flow.core.domain.analytics.TextPasted
import com.almefen.flow.core.domain.analytics.TextType
import com.almefen.flow.core.domain.analytics.TranscriptionCompleted
import com.almefen.flow.core.domain.analytics.TranscriptionFailed
import com.almefen.flow.core.domain.analytics.TriggerMethod
import com.almefen.flow.core.domain.mode.OperationMode
import com.almefen.flow.core.domain.values.AppError
import org.koin.core.annotation.Factory

/** Analytics of the dictation flow, in the shape of LoginTracker. */
@Factory
class TranscriptTracker(
    private val analyticsDispatcher: AnalyticsEventDispatcher,
) {
    /**
     * The trigger method is passed on as its enum value, while the mode is sent as a string.
     */
    fun trackRecordingStarted(mode: OperationMode, triggerMethod: TriggerMethod) =
        analyticsDispatcher.trackEvent(RecordingStarted(mode = mode.name, triggerMethod = triggerMethod))

    fun trackRecordingCompleted(mode: OperationMode) =
        analyticsDispatcher.trackEvent(RecordingCompleted(mode = mode.name))

    /**
     * The length is supplied by the caller; no text is measured here.
     */
    fun trackTranscriptionCompleted(mode: OperationMode, length: Int, hasTranslation: Boolean) =
        analyticsDispatcher.trackEvent(
            TranscriptionCompleted(mode = mode.name, textLength = length, hasTranslation = hasTranslation),
        )

    fun trackTranscriptionFailed(mode: OperationMode, error: AppError) =
        analyticsDispatcher.trackEvent(TranscriptionFailed(mode = mode.name, errorType = error.errorType()))

    fun trackTextPasted(mode: OperationMode, textType: TextType, length: Int) =
        analyticsDispatcher.trackEvent(TextPasted(mode = mode.name, textType = textType, textLength = length))

    /**
     * Both lengths are passed through unchanged. For example, 120 and 98 record an enhancement
     * that shortened the text by 22.
     */
    fun trackEnhancementCompleted(mode: OperationMode, originalLength: Int, enhancedLength: Int) =
        analyticsDispatcher.trackEvent(
            EnhancementCompleted(mode = mode.name, originalLength = originalLength, enhancedLength = enhancedLength),
        )

    fun trackEnhancementFailed(mode: OperationMode, error: AppError) =
        analyticsDispatcher.trackEvent(EnhancementFailed(mode = mode.name, errorType = error.errorType()))

    fun trackFinalizationFailed(mode: OperationMode, error: AppError) =
        analyticsDispatcher.trackEvent(FinalizationFailed(mode = mode.name, errorType = error.errorType()))

    /**
     * Uses the error class's simple name, so the object MonthlyQuotaExceeded gives
     * "MonthlyQuotaExceeded". An anonymous class has no simple name and gives "Unknown".
     */
    private fun AppError.errorType(): String = this::class.simpleName ?: "Unknown"
}
