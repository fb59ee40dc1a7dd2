/*
 * Turns domain AppError values into localized text for the user. friendlyMessage picks a message
 * string resource for each listed error, and friendlyTitle picks a heading. Each function falls
 * back to a generic resource when no branch matches. Both resolve the chosen resource through
 * Compose Multiplatform's suspending getString, so they must be called from a coroutine.
 */
package com.almefen.flow.ui.features.error

import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.AudioError
import com.almefen.flow.core.domain.values.AuthError
import com.almefen.flow.core.domain.values.FileError
import com.almefen.flow.core.domain.values.IdProviderError
import com.almefen.flow.core.domain.values.NetworkError
import com.almefen.flow.core.domain.values.PermissionError
import com.almefen.flow.core.domain.values.PersistenceError
import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.app_name
import com.almefen.flow.ui.foundation.resources.error_audio_file_path_not_found
import com.almefen.flow.ui.foundation.resources.error_audio_processing_failed
import com.almefen.flow.ui.foundation.resources.error_audio_recording_not_started
import com.almefen.flow.ui.foundation.resources.error_bad_request
import com.almefen.flow.ui.foundation.resources.error_file_not_found
import com.almefen.flow.ui.foundation.resources.error_idp_closed_by_user
import com.almefen.flow.ui.foundation.resources.error_idp_provider_not_found
import com.almefen.flow.ui.foundation.resources.error_invalid_credentials
import com.almefen.flow.ui.foundation.resources.error_monthly_quota_exceeded
import com.almefen.flow.ui.foundation.resources.error_no_internet
import com.almefen.flow.ui.foundation.resources.error_not_found
import com.almefen.flow.ui.foundation.resources.error_persistence_not_found
import com.almefen.flow.ui.foundation.resources.error_processing_empty_transcription
import com.almefen.flow.ui.foundation.resources.error_processing_metadata_failed
import com.almefen.flow.ui.foundation.resources.error_processing_session_failed
import com.almefen.flow.ui.foundation.resources.error_processing_transcription_failed
import com.almefen.flow.ui.foundation.resources.error_processing_upload_failed
import com.almefen.flow.ui.foundation.resources.error_server_error
import com.almefen.flow.ui.foundation.resources.error_session_expired
import com.almefen.flow.ui.foundation.resources.error_timeout
import com.almefen.flow.ui.foundation.resources.error_unauthorized
import com.almefen.flow.ui.foundation.resources.error_user_already_exists
import com.almefen.flow.ui.foundation.resources.error_user_not_logged_in
import com.almefen.flow.ui.foundation.resources.request_mic_permission_message
import com.almefen.flow.ui.foundation.resources.request_mic_permission_title
import com.almefen.flow.ui.foundation.resources.unknown_error
import org.jetbrains.compose.resources.getString

/**
 * Each branch compares this against one error value by equality, and the first match picks the
 * resource. Anything not listed falls to unknown_error, including other AppError subtypes and
 * values added later, so a new error needs its own branch here to get a specific message. For
 * example, NetworkError.Timeout yields the text of error_timeout.
 */
suspend fun AppError.friendlyMessage(): String {
    val res = when (this) {
        // --- Network ---
        NetworkError.Unauthorized -> Res.string.error_unauthorized
        NetworkError.UserAlreadyExists -> Res.string.error_user_already_exists
        NetworkError.Timeout -> Res.string.error_timeout
        NetworkError.NoInternet -> Res.string.error_no_internet
        NetworkError.ServerError -> Res.string.error_server_error
        NetworkError.BadRequest -> Res.string.error_bad_request
        NetworkError.NotFound -> Res.string.error_not_found

        // --- Auth ---
        AuthError.UserNotLoggedIn -> Res.string.error_user_not_logged_in
        AuthError.SessionExpired -> Res.string.error_session_expired
        AuthError.InvalidCredentials -> Res.string.error_invalid_credentials

        // IdProviderError values sit in the auth group, and both of the listed values get their
        // own message instead of the generic fallback.
        IdProviderError.ClosedByUser -> Res.string.error_idp_closed_by_user

        IdProviderError.ProviderNotFound -> Res.string.error_idp_provider_not_found

        // --- Audio ---
        AudioError.FilePathNotFound -> Res.string.error_audio_file_path_not_found
        AudioError.RecordingNotStarted -> Res.string.error_audio_recording_not_started
        // This is the AudioError member named ProcessingError, not the ProcessingError group
        // further down, and it maps to the audio processing string.
        AudioError.ProcessingError -> Res.string.error_audio_processing_failed

        // --- Processing ---
        ProcessingError.TranscriptionFailed -> Res.string.error_processing_transcription_failed
        ProcessingError.MetadataExtractionFailed -> Res.string.error_processing_metadata_failed
        ProcessingError.UploadFailed -> Res.string.error_processing_upload_failed
        ProcessingError.SessionSaveFailed -> Res.string.error_processing_session_failed

        // --- Persistence ---
        PersistenceError.DataNotFound -> Res.string.error_persistence_not_found

        // --- File ---
        FileError.FileNotFound -> Res.string.error_file_not_found

        // --- Permission ---
        PermissionError.AudioPermissionDenied -> Res.string.request_mic_permission_message

        // --- Processing ---
        ProcessingError.EmptyTranscription -> Res.string.error_processing_empty_transcription
        // This is a second ProcessingError block. Branch order does not change the result here
        // because each branch matches one distinct value.
        ProcessingError.MonthlyQuotaExceeded -> Res.string.error_monthly_quota_exceeded

        // --- Fallback ---
        else -> Res.string.unknown_error
    }

    // getString looks up the resource for the current locale and suspends while it loads, which is
    // why both functions are suspend.
    return getString(res)
}

/**
 * Only AudioPermissionDenied gets its own title, the mic permission title, which pairs with the
 * mic permission message that friendlyMessage picks for it. Every other error, listed or not, is
 * titled with the app name.
 */
suspend fun AppError.friendlyTitle(): String {
    val res = when (this) {
        PermissionError.AudioPermissionDenied -> Res.string.request_mic_permission_title
        else -> Res.string.app_name
    }

    return getString(res)
}
