/*
 * Input checks shared by the email, password and OTP use cases; each returns null when the input
 * passes and the matching ValidationError otherwise, so callers can return early.
 */
package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.values.ValidationError

private val EMAIL_PATTERN = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
/**
 * Counts every character, spaces included, because passwords are never trimmed.
 */
private const val MIN_PASSWORD_LENGTH = 6
private const val OTP_LENGTH = 6

internal fun validateEmail(email: String): ValidationError? =
    if (EMAIL_PATTERN.matches(email.trim())) null else ValidationError.InvalidEmail

internal fun validatePassword(password: String): ValidationError? =
    if (password.length >= MIN_PASSWORD_LENGTH) null else ValidationError.InvalidPassword

/**
 * The code is trimmed before checking, so " 123456 " passes while "12345a" and "1234567" fail.
 */
internal fun validateOtp(otp: String): ValidationError? =
    if (otp.trim().length == OTP_LENGTH && otp.trim().all { it.isDigit() }) null else ValidationError.InvalidOTP
