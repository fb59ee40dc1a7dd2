package com.almefen.flow.core.domain.values

/**
 * Failures of the steps that follow a recording: transcribing, saving, uploading, and the
 * monthly word quota.
 */
sealed interface ProcessingError : AppError {
    data object TranscriptionFailed : ProcessingError
    data object MetadataExtractionFailed : ProcessingError
    data object UploadFailed : ProcessingError
    data object SessionSaveFailed : ProcessingError
    data object EmptyTranscription : ProcessingError
    data object MonthlyQuotaExceeded : ProcessingError
}
