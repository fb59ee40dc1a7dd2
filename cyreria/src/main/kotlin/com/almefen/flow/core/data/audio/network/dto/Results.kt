/*
 * Decodes the results object of a transcription response into its list of channels.
 */
package com.almefen.flow.core.data.audio.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class Results(
    val channels: List<Channel>
)
