package com.almefen.flow.core.domain.referral.usecases

private val REFERRAL_CODE_PATTERN = Regex("^[A-Z0-9]{4,16}$")

/** Trims and upper-cases a typed code; null when it cannot be a code. */
internal fun normalizeReferralCode(code: String): String? =
    code.trim().uppercase().takeIf { REFERRAL_CODE_PATTERN.matches(it) }
