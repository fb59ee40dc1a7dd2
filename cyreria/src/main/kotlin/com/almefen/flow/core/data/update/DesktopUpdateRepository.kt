/*
 * Asks a Supabase edge function named "check-updates" whether a newer build exists, and downloads
 * an update file into a temporary file. The check sends the current version, platform and
 * architecture, then converts the decoded reply to the domain type. The download takes the file
 * extension from the URL and streams the response body to disk on the IO context. Progress is
 * reported on the main context after each chunk, and the temporary file is deleted when the
 * download fails.
 */
package com.almefen.flow.core.data.update

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.update.UpdateInfo
import com.almefen.flow.core.domain.update.UpdateRepository
import com.almefen.flow.core.domain.values.Result
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.functions.functions
import io.ktor.client.call.body
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.http.contentLength
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readRemaining
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.io.readByteArray
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files

class DesktopUpdateRepository(
    private val supabase: SupabaseClient,
    private val coroutineContextProvider: CoroutineContextProvider,
    private val platformProvider: PlatformProvider,
) : UpdateRepository, Loggeable {
    override suspend fun checkForUpdates(currentVersion: String): Result<UpdateInfo?> {
        @Suppress("TooGenericExceptionCaught")
        return try {
            val response =
                supabase.functions(
                    "check-updates",
                    buildJsonObject {
                        put("currentVersion", currentVersion)
                        put("platform", platformProvider.platformType.value)
                        put("architecture", platformProvider.architecture.value)
                    },
                ).body<UpdateInfoDto>()
                    .also { debug { "Update info: $it" } }
                    .toDomain(currentVersion)

            Result.Success(response)
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }

    override suspend fun downloadUpdate(
        url: String,
        expectedSize: Long?,
        onProgress: (bytesDownloaded: Long, totalBytes: Long?) -> Unit,
    ): Result<String?> =
        withContext(coroutineContextProvider.io) {
            // Declared outside the try so the catch block can delete a temporary file that was
            // already created; it stays null until creation succeeds.
            var createdFile: File? = null
            @Suppress("TooGenericExceptionCaught")
            try {
                // Without a usable extension the method fails before any file is created.
                val fileExtension = extractFileExtension(url) ?: return@withContext Result.Failure(Exception("Invalid file extension"))

                // Keeping the URL's extension as the suffix means the temporary file ends in, for
                // example, ".msi".
                val tempFile =
                    Files.createTempFile(
                        "app-update-${System.currentTimeMillis()}",
                        ".$fileExtension",
                    ).toFile().also { createdFile = it }

                // The value returned from this execute lambda becomes the result of the whole
                // withContext block.
                supabase.httpClient.prepareRequest(url) {}.execute { response ->
                    if (!response.status.isSuccess()) {
                        val errorBody =
                            try {
                                response.bodyAsText()
                            } catch (e: Exception) {
                                "Unable to read error response"
                            }

                        error { "Download failed with status ${response.status.value}: $errorBody" }
                        // Removes the empty temporary file, because this path returns from the
                        // lambda and never reaches the catch cleanup.
                        tempFile.delete()

                        return@execute Result.Failure(
                            "Failed to download update: HTTP ${response.status.value} - $errorBody",
                        )
                    }

                    val channel = response.body<ByteReadChannel>()
                    // The Content-Length header takes precedence over the caller's expectedSize;
                    // if both are absent, onProgress receives null as the total.
                    val contentLength = response.contentLength() ?: expectedSize
                    var bytesDownloaded = 0L

                    FileOutputStream(tempFile).use { output ->
                        while (!channel.isClosedForRead) {
                            // Reads at most DEFAULT_BUFFER_SIZE bytes per packet until the channel
                            // closes, so progress is reported at least once per packet.
                            val packet = channel.readRemaining(DEFAULT_BUFFER_SIZE.toLong())
                            while (!packet.exhausted()) {
                                val bytes = packet.readByteArray()
                                output.write(bytes)
                                bytesDownloaded += bytes.size
                                // Switching to the main context lets onProgress update UI state;
                                // the counter it receives is cumulative across all chunks.
                                withContext(coroutineContextProvider.main) {
                                    onProgress(bytesDownloaded, contentLength)
                                }
                            }
                        }
                    }
                    debug { "Update downloaded to: ${tempFile.absolutePath}" }
                    Result.Success(tempFile.path)
                }
            } catch (e: Exception) {
                error(e) { "Download failed with exception: ${e.message}" }
                createdFile?.delete()
                Result.Failure(e)
            }
        }

    private fun extractFileExtension(url: String): String? {
        @Suppress("TooGenericExceptionCaught")
        return try {
            val urlWithoutParams = url.split('?').first()
            val filename = urlWithoutParams.split('/').last()
            val extension = filename.substringAfterLast('.', "")

            // Validate extension
            if (extension.isNotEmpty() && extension.length <= 10) {
                return extension
            }
            null
        } catch (e: Exception) {
            null
        }
    }
}
