package com.almefen.flow.core.domain.personalization.model

/**
 * What has been learned of how the user writes, from the texts the AI step produced for them:
 * how many were seen and how long they are on average, in words.
 */
data class DictationProfile(
    val userId: String,
    val sampleCount: Int,
    val averageWords: Double,
    val updatedAt: Long,
)
