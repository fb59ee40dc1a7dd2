/*
 * Turns domain error values into localized text for the user, using Compose Multiplatform string
 * resources. friendlyMessageRes is the one lookup table for messages. friendlyMessage resolves it
 * inside a coroutine and friendlyMessageOrNull resolves it inside a composition. Both fall back to
 * the error's own message when no resource is mapped. Titles work the same way: friendlyTitleRes
 * picks a resource and friendlyTitle resolves it outside composition.
 */
package com.almefen.flow.ui.features.error

import androidx.compose.runtime.Composable
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.AudioError
import com.almefen.flow.core.domain.values.AuthError
import com.almefen.flow.core.domain.values.FileError
import com.almefen.flow.core.domain.values.IdProviderError
import com.almefen.flow.core.domain.values.NetworkError
import com.almefen.flow.core.domain.values.PermissionError
import com.almefen.flow.core.domain.values.PersistenceError
import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.core.domain.values.SubscriptionError
import com.almefen.flow.core.domain.values.ValidationError
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.*
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.stringResource

/**
 * Branches without `is` match one value by equality, while `is` branches match any instance of
 * that type, whatever data it carries. Any error not listed reaches `else` and returns null, so
 * callers show the error's own message instead of translated text.
 */
fun AppError.friendlyMessageRes(): StringResource? {
    return when (this) {
        NetworkError.Unauthorized -> Res.string.error_unauthorized
        NetworkError.UserAlreadyExists -> Res.string.error_user_already_exists
        is NetworkError.Timeout -> Res.string.error_timeout
        NetworkError.NoInternet -> Res.string.error_no_internet
        NetworkError.ServerError -> Res.string.error_server_error
        NetworkError.BadRequest -> Res.string.error_bad_request
        NetworkError.NotFound -> Res.string.error_not_found

        AuthError.UserNotLoggedIn -> Res.string.error_user_not_logged_in
        AuthError.SessionExpired -> Res.string.error_session_expired
        AuthError.InvalidCredentials -> Res.string.error_invalid_credentials
        AuthError.EmailNotConfirmed -> Res.string.error_email_not_confirmed
        AuthError.UserNotFound -> Res.string.error_user_not_found

        ValidationError.InvalidEmail -> Res.string.error_validation_invalid_email
        ValidationError.InvalidPassword -> Res.string.error_validation_invalid_password
        ValidationError.InvalidFullName -> Res.string.error_validation_invalid_full_name
        ValidationError.InvalidOTP -> Res.string.error_validation_invalid_otp

        IdProviderError.ClosedByUser -> Res.string.error_idp_closed_by_user
        IdProviderError.ProviderNotFound -> Res.string.error_idp_provider_not_found

        AudioError.FilePathNotFound -> Res.string.error_audio_file_path_not_found
        AudioError.MicrophoneNotFound -> Res.string.error_audio_microphone_not_found
        AudioError.RecordingNotStarted -> Res.string.error_audio_recording_not_started
        AudioError.ProcessingError -> Res.string.error_audio_processing_failed

        ProcessingError.TranscriptionFailed -> Res.string.error_processing_transcription_failed
        ProcessingError.MetadataExtractionFailed -> Res.string.error_processing_metadata_failed
        ProcessingError.UploadFailed -> Res.string.error_processing_upload_failed
        ProcessingError.SessionSaveFailed -> Res.string.error_processing_session_failed

        PersistenceError.DataNotFound -> Res.string.error_persistence_not_found

        FileError.FileNotFound -> Res.string.error_file_not_found

        // A denied microphone permission reuses the permission prompt text instead of an error
        // string, and friendlyTitleRes gives it the matching prompt title.
        PermissionError.AudioPermissionDenied -> Res.string.request_mic_permission_message

        ProcessingError.EmptyTranscription -> Res.string.error_processing_empty_transcription
        ProcessingError.MonthlyQuotaExceeded -> Res.string.error_monthly_quota_exceeded

        SubscriptionError.LoadFailed -> Res.string.error_subscription_load_failed
        SubscriptionError.UserNotFound -> Res.string.error_subscription_user_not_found
        is SubscriptionError.CheckoutFailed -> Res.string.error_subscription_checkout_failed
        is SubscriptionError.PlanChangeFailed -> Res.string.error_subscription_plan_change_failed
        is SubscriptionError.CancellationFailed -> Res.string.error_subscription_cancellation_failed
        is SubscriptionError.ReactivationFailed -> Res.string.error_subscription_reactivation_failed

        else -> null
    }
}

suspend fun AppError.friendlyMessage(): String {
    // getString suspends to load the resource, so this works from coroutines outside composition.
    // If there is no mapping, the result is the error's `message`.
    return friendlyMessageRes()?.let { getString(it) } ?: message
}

@Composable
fun AppError?.friendlyMessageOrNull(): String? {
    // A null receiver returns null instead of a fallback string, so callers can use the result to
    // decide whether to show an error at all.
    if (this == null) return null
    // stringResource can only be called during composition, which is why this variant is
    // @Composable rather than suspend.
    return friendlyMessageRes()?.let { stringResource(it) } ?: message
}

/**
 * Unlike the message lookup, this never returns null. Every error except denied microphone
 * permission gets the app name as its title.
 */
fun AppError.friendlyTitleRes(): StringResource {
    return when (this) {
        PermissionError.AudioPermissionDenied -> Res.string.request_mic_permission_title
        else -> Res.string.app_name
    }
}

/**
 * Suspending counterpart of friendlyTitleRes for use outside composition; this file has no
 * composable title variant.
 */
suspend fun AppError.friendlyTitle(): String {
    return getString(friendlyTitleRes())
}
