/*
 * Marker recording speechToTextApi, exposed as SpeechToTextApi. It needs a Json instance and the
 * HttpClient stored under the qualifier of the qualified client definition.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.speechToTextApi", moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule", dependencies = ["httpClient:io.ktor.client.HttpClient_Q_ComCyreRiaCoreDataAudioDiDeepgramHttpClient",
	"json:kotlinx.serialization.json.Json"], binds = ["com.almefen.flow.core.data.audio.network.api.SpeechToTextApi"])
class _KSP_ComCyreRiaCoreDataAudioDiSpeechToTextApi
