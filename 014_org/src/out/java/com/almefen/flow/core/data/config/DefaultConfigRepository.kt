/*
 * Supplies app configuration in two parts: build-time values plus a platform-chosen version, and a
 * user config read from and written to the local database through the DAO. Both database calls
 * wrap their outcome in Result. Coroutine cancellation is rethrown, and any other throwable
 * becomes an AppError value.
 */
package com.almefen.flow.core.data.config

import com.almefen.flow.core.data.BuildConfig
import com.almefen.flow.core.data.database.dao.LocalConfigDao
import com.almefen.flow.core.domain.config.entity.EnvironmentConfig
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.platform.PlatformType
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.NetworkError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException
import java.util.concurrent.CancellationException

internal class DefaultConfigRepository(
    private val localConfigDao: LocalConfigDao,
    private val platformProvider: PlatformProvider
) : ConfigRepository {
    override fun getEnviromentConfig(): EnvironmentConfig {
        return EnvironmentConfig(
            webGoogleClientId = BuildConfig.WEB_GOOGLE_CLIENT_ID,
            appVersion = getAppVersion()
        )
    }

    override suspend fun getLocalConfig(): Result<LocalConfig> = try {
        // If the DAO yields null because no config row is stored yet, the result is Success with a
        // default LocalConfig() rather than a Failure.
        Result.Success(localConfigDao.getConfig()?.toDomain() ?: LocalConfig())
    } catch (e: CancellationException) {
        // Caught ahead of the Throwable branch so that cancellation keeps propagating instead of
        // turning into a Failure.
        throw e
    } catch (e: Throwable) {
        // Ktor request timeouts map to NetworkError.Timeout and 4xx ClientRequestException to
        // NetworkError.ServerError. Anything else, such as a database error, is wrapped in
        // UnknownError.
        val error: AppError = when (e) {
            is HttpRequestTimeoutException -> NetworkError.Timeout
            is ClientRequestException -> NetworkError.ServerError
            else -> UnknownError(e)
        }
        Result.Failure(error)
    }

    override suspend fun saveLocalConfig(localConfig: LocalConfig): Result<Unit> = try {
        // Upsert writes the entity whether or not a matching row already exists.
        localConfigDao.upsert(localConfig.toEntity())
        Result.Success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val error: AppError = when (e) {
            is HttpRequestTimeoutException -> NetworkError.Timeout
            is ClientRequestException -> NetworkError.ServerError
            else -> UnknownError(e)
        }
        Result.Failure(error)
    }

    private fun getAppVersion(): String = when (platformProvider.getPlatformType()) {
        PlatformType.Windows -> BuildConfig.WINDOWS_APP_VERSION
        PlatformType.MacOS -> BuildConfig.MACOS_APP_VERSION
        else -> TODO("Not yet implemented")
    }
}
