/*
 * Marker recording speechToTextRepository, whose only dependency is SpeechToTextApi. Resolving it
 * therefore also pulls in the qualified HttpClient, its engine and Json.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.speechToTextRepository", moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule", dependencies = ["speechToTextApi:com.almefen.flow.core.data.audio.network.api.SpeechToTextApi"], binds = ["com.almefen.flow.core.domain.audio.repository.SpeechToTextRepository"])
class _KSP_ComCyreRiaCoreDataAudioDiSpeechToTextRepository
