package com.almefen.flow.core.data.update

import com.almefen.flow.core.domain.update.UpdateInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The answer of the `check-updates` function: the newest release for this platform, if any. */
@Serializable
data class UpdateInfoDto(
    @SerialName("update_available") val updateAvailable: Boolean = false,
    val version: String? = null,
    @SerialName("download_url") val downloadUrl: String? = null,
    @SerialName("file_size") val fileSize: Long? = null,
    @SerialName("release_notes") val releaseNotes: String? = null,
    @SerialName("is_mandatory") val isMandatory: Boolean = false,
)

/** The offered release, or null when none is offered or it is not newer than [currentVersion]. */
fun UpdateInfoDto.toDomain(currentVersion: String): UpdateInfo? {
    val offered = version ?: return null
    if (!updateAvailable || compareVersions(offered, currentVersion) <= 0) return null
    return UpdateInfo(
        version = offered,
        downloadUrl = downloadUrl,
        fileSize = fileSize,
        releaseNotes = releaseNotes,
        isMandatory = isMandatory,
    )
}

/**
 * Compares dotted versions number by number ("1.10.0" is newer than "1.9.3"; a missing part counts
 * as 0, so "1.2" equals "1.2.0"). A leading "v" and a suffix after "-" or "+" are ignored.
 */
fun compareVersions(a: String, b: String): Int {
    fun parts(version: String) = version.trim().removePrefix("v").substringBefore('-').substringBefore('+')
        .split('.').map { part -> part.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
    val left = parts(a)
    val right = parts(b)
    for (i in 0 until maxOf(left.size, right.size)) {
        val diff = left.getOrElse(i) { 0 }.compareTo(right.getOrElse(i) { 0 })
        if (diff != 0) return diff
    }
    return 0
}
