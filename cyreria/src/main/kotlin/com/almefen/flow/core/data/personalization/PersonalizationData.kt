/*
 * Stores each user's dictation profile as one row keyed by user id. The sample count and average
 * word count sit in a small JSON object, and the update time sits in its own column as a time
 * string. The repository converts that string to and from the domain's millisecond time with the
 * domain helpers. The module at the end wires the repository to the DAO of the single database and
 * the shared Json.
 */
package com.almefen.flow.core.data.personalization

import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.database.dao.UserDictationProfileDao
import com.almefen.flow.core.data.database.entity.UserDictationProfileEntity
import com.almefen.flow.core.data.utils.runSafely
import com.almefen.flow.core.domain.personalization.model.DictationProfile
import com.almefen.flow.core.domain.personalization.repository.PersonalizationRepository
import com.almefen.flow.core.domain.utils.toTimeMillis
import com.almefen.flow.core.domain.utils.toTimeString
import com.almefen.flow.core.domain.values.Result
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

/** The JSON kept in user_dictation_profile.profile_json. */
@Serializable
internal data class DictationProfileJson(
    @SerialName("sample_count") val sampleCount: Int,
    @SerialName("average_words") val averageWords: Double,
)

/** The profile is kept in the database on this machine. */
class DefaultPersonalizationRepository(
    private val userDictationProfileDao: UserDictationProfileDao,
    private val json: Json,
) : PersonalizationRepository {
    /**
     * No row gives Success(null), not a failure. A row whose JSON cannot be decoded makes
     * runSafely return a failure.
     */
    override suspend fun getProfile(userId: String): Result<DictationProfile?> = runSafely {
        userDictationProfileDao.getByUserId(userId)?.let { entity ->
            val profile = json.decodeFromString(DictationProfileJson.serializer(), entity.profileJson)
            // The stored time string is turned back into milliseconds. The round trip holds only
            // as long as toTimeString and toTimeMillis match each other.
            DictationProfile(entity.userId, profile.sampleCount, profile.averageWords, entity.updatedAt.toTimeMillis())
        }
    }

    override suspend fun saveProfile(profile: DictationProfile): Result<Unit> = runSafely {
        // Only the two figures go into the JSON; the user id and the update time are stored as
        // columns.
        val profileJson = json.encodeToString(DictationProfileJson.serializer(), DictationProfileJson(profile.sampleCount, profile.averageWords))
        // user_id is the primary key, so each save replaces the user's one profile row.
        userDictationProfileDao.upsert(UserDictationProfileEntity(profile.userId, profileJson, profile.updatedAt.toTimeString()))
    }

    /**
     * After the row is deleted, getProfile returns null until a profile is saved again.
     */
    override suspend fun resetProfile(userId: String): Result<Unit> = runSafely { userDictationProfileDao.deleteByUserId(userId) }
}

@Module
class PersonalizationDataModule {
    @Factory
    fun personalizationRepository(database: AppDatabase, json: Json): PersonalizationRepository =
        DefaultPersonalizationRepository(database.getUserDictationProfileDao(), json)
}
