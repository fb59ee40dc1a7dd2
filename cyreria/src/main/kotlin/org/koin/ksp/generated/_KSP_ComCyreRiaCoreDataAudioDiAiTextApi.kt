/*
 * Empty marker class whose annotation records the aiTextApi definition in module dvq2bd, which
 * needs a qualified HttpClient and is bound to AITextApi.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.aiTextApi", moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule", dependencies = ["httpClient:io.ktor.client.HttpClient_Q_ComCyreRiaCoreDataAudioDiOpenAIHttpClient"], binds = ["com.almefen.flow.core.data.audio.network.api.AITextApi"])
class _KSP_ComCyreRiaCoreDataAudioDiAiTextApi
