/*
 * Reads and writes the local settings row of the currently signed-in Supabase user through the
 * DAO, using the mapper functions to convert between entity and domain model. Both calls turn any
 * thrown error into a Result.Failure carrying an AppError, except cancellation, which is rethrown.
 * It also builds the environment config from build constants and the per-platform app version.
 */
package com.almefen.flow.core.data.config

import com.almefen.flow.core.data.BuildConfig
import com.almefen.flow.core.data.database.dao.LocalConfigDao
import com.almefen.flow.core.data.utils.isInvalidCredentialsError
import com.almefen.flow.core.data.utils.isJwtExpiredError
import com.almefen.flow.core.data.utils.isSocketTimeoutError
import com.almefen.flow.core.domain.config.entity.EnvironmentConfig
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.platform.PlatformType
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.AuthError
import com.almefen.flow.core.domain.values.NetworkError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException

import java.util.concurrent.CancellationException

class DefaultConfigRepository(
    private val localConfigDao: LocalConfigDao,
    private val platformProvider: PlatformProvider,
    private val supabase: SupabaseClient,
) : ConfigRepository {

    //region PUBLIC FUNCTIONS
    override fun getEnviromentConfig() = EnvironmentConfig(
        webGoogleClientId = BuildConfig.WEB_GOOGLE_CLIENT_ID,
        appVersion = getAppVersion()
    )

    /**
     * When no row exists for the user, a default LocalConfig() is returned as Success. Rethrowing
     * CancellationException in onFailure keeps coroutine cancellation propagating instead of being
     * reported as a Failure.
     */
    override suspend fun getLocalConfig(): Result<LocalConfig> = runCatching {
        // With nobody signed in this is the empty id, so the read and the save in saveLocalConfig
        // both use that same key.
        val userId = currentUserId()
        localConfigDao.getConfig(userId)?.toDomain() ?: LocalConfig()
    }.onFailure { if (it is CancellationException) throw it }.fold(
        onSuccess = { Result.Success(it) },
        onFailure = { error -> Result.Failure(toAppError(error)) },
    )

    /**
     * Upsert stores the whole mapped entity under the current user id, inserting or replacing that
     * user's row.
     */
    override suspend fun saveLocalConfig(localConfig: LocalConfig): Result<Unit> = runCatching {
        val userId = currentUserId()
        localConfigDao.upsert(localConfig.toEntity(userId))
    }.onFailure { if (it is CancellationException) throw it }.fold(
        onSuccess = { Result.Success(Unit) },
        onFailure = { error -> Result.Failure(toAppError(error)) },
    )
    //endregion

    //region PRIVATE HELPER FUNCTIONS
    private fun toAppError(throwable: Throwable): AppError = when {
        // Branches are tried in order and the first match wins, so the exception type checks run
        // before the helper predicates. Timeouts map to NetworkError.Timeout whether they match by
        // type here or through isSocketTimeoutError below.
        throwable is HttpRequestTimeoutException -> NetworkError.Timeout
        throwable is ClientRequestException -> NetworkError.ServerError
        isJwtExpiredError(throwable) -> AuthError.SessionExpired
        isInvalidCredentialsError(throwable) -> AuthError.InvalidCredentials
        isSocketTimeoutError(throwable) -> NetworkError.Timeout
        else -> UnknownError(throwable)
    }

    /** Returns the empty string when no user is signed in. */
    private fun currentUserId(): String = supabase.auth.currentUserOrNull()?.id.orEmpty()

    /**
     * Picks the build-time version constant that matches the platform reported by
     * platformProvider.
     */
    private fun getAppVersion(): String {
        return when (platformProvider.getPlatformType()) {
            PlatformType.Windows -> BuildConfig.WINDOWS_APP_VERSION
            PlatformType.MacOS -> BuildConfig.MACOS_APP_VERSION
            PlatformType.Android -> BuildConfig.ANDROID_APP_VERSION
            PlatformType.Linux -> BuildConfig.LINUX_APP_VERSION
            else -> TODO("Not yet implemented")
        }
    }
    //endregion
}
