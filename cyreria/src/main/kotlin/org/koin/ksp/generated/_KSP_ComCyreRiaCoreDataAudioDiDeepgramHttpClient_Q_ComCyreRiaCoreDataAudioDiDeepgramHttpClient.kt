/*
 * Marker recording an HttpClient built from an HttpClientEngine and a Json instance. It is
 * registered under a qualifier, so plain HttpClient lookups do not match it, and speechToTextApi
 * requests it through that same qualifier.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.deepgramHttpClient", moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule", dependencies = ["engine:io.ktor.client.engine.HttpClientEngine",
	"json:kotlinx.serialization.json.Json"], binds = ["io.ktor.client.HttpClient"], qualifier = "com.almefen.flow.core.data.audio.di.DeepgramHttpClient")
class _KSP_ComCyreRiaCoreDataAudioDiDeepgramHttpClient_Q_ComCyreRiaCoreDataAudioDiDeepgramHttpClient
