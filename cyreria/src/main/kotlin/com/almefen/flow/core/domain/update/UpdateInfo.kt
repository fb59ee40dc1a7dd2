package com.almefen.flow.core.domain.update

/**
 * A newer release offered by the update service.
 */
data class UpdateInfo(
    val version: String,
    val downloadUrl: String?,
    val fileSize: Long?,
    val releaseNotes: String?,
    val isMandatory: Boolean,
)
