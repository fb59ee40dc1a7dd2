/*
 * Supplies the app's configuration: build-time values come straight from BuildConfig, and the
 * user's local settings are read through the DAO's getConfig and written through upsert. Both
 * storage calls return a Result, rethrowing cancellation and turning any other throwable into a
 * Failure.
 */
package com.almefen.flow.core.data.config

import com.almefen.flow.core.data.BuildConfig
import com.almefen.flow.core.data.database.dao.LocalConfigDao
import com.almefen.flow.core.domain.config.entity.EnvironmentConfig
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.platform.PlatformType
import com.almefen.flow.core.domain.values.NetworkError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException

import java.util.concurrent.CancellationException

class DefaultConfigRepository(
    private val localConfigDao: LocalConfigDao,
    private val platformProvider: PlatformProvider
) : ConfigRepository {
    override fun getEnviromentConfig(): EnvironmentConfig {
        return EnvironmentConfig(
            webClientId = BuildConfig.WEB_GOOGLE_CLIENT_ID,
            appVersion = getAppVersion()
        )
    }

    override suspend fun getLocalConfig(): Result<LocalConfig> {
        return try {
            // With no stored row, a default LocalConfig is returned as a success rather than a
            // failure.
            val localConfig = localConfigDao.getConfig()?.toDomain() ?: LocalConfig()
            Result.Success(localConfig)
        } catch (e: CancellationException) {
            // Rethrown before the Throwable branch so cancelling the calling coroutine is not
            // swallowed as a Failure.
            throw e
        } catch (e: Throwable) {
            // Ktor timeouts become Timeout, Ktor client request failures ServerError, and anything
            // else, such as a storage error, an UnknownError wrapping the cause.
            val error = when (e) {
                is HttpRequestTimeoutException -> NetworkError.Timeout
                is ClientRequestException -> NetworkError.ServerError
                else -> UnknownError(e)
            }
            Result.Failure(error)
        }
    }

    override suspend fun saveLocalConfig(localConfig: LocalConfig): Result<Unit> {
        return try {
            // Upsert replaces any stored config, so the latest save wins.
            localConfigDao.upsert(localConfig.toEntity())
            Result.Success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val error = when (e) {
                is HttpRequestTimeoutException -> NetworkError.Timeout
                is ClientRequestException -> NetworkError.ServerError
                else -> UnknownError(e)
            }
            Result.Failure(error)
        }
    }

    private fun getAppVersion(): String {
        return when (platformProvider.getPlatformType()) {
            PlatformType.Windows -> BuildConfig.WINDOWS_APP_VERSION
            PlatformType.MacOS -> BuildConfig.MACOS_APP_VERSION
            else -> TODO("Not yet implemented")
        }
    }
}
