/*
 * Validation failure cases, plain objects without payload.
 */
package com.almefen.flow.core.domain.values

/**
 * Input rejected before any request is made.
 */
sealed interface ValidationError : AppError {
    data object InvalidEmail : ValidationError
    data object InvalidPassword : ValidationError
    data object InvalidFullName : ValidationError
    data object InvalidOTP : ValidationError
    data object InvalidReferralCode : ValidationError
    /**
     * ValidateTriggerHotkeysUseCase returns this for an empty list, more than four keys, a
     * duplicate, or an unsupported key.
     */
    data object InvalidHotkeys : ValidationError
    data object InvalidDictionaryTerm : ValidationError
    data object DuplicateDictionaryTerm : ValidationError
}
