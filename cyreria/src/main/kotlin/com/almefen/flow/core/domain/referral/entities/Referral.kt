package com.almefen.flow.core.domain.referral.entities

/**
 * One person who signed up with the user's code, and the words it earned the user.
 */
data class Referral(
    val id: String,
    val referredEmail: String?,
    val rewardWords: Int,
    val createdAt: Long,
)
