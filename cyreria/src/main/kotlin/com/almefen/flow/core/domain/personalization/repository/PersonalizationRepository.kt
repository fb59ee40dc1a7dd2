package com.almefen.flow.core.domain.personalization.repository

import com.almefen.flow.core.domain.personalization.model.DictationProfile
import com.almefen.flow.core.domain.values.Result

interface PersonalizationRepository {
    /** The user's profile, or null while nothing is learned. */
    suspend fun getProfile(userId: String): Result<DictationProfile?>

    suspend fun saveProfile(profile: DictationProfile): Result<Unit>

    /** Forgets what was learned. */
    suspend fun resetProfile(userId: String): Result<Unit>
}
