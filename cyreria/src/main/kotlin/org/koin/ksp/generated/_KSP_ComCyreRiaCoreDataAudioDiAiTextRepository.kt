/*
 * Empty marker whose annotation records the aiTextRepository definition in module dvq2bd. It
 * depends on AITextApi, a config type and a kotlinx Json instance, and is exposed as
 * AITextRepository.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.aiTextRepository", moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule", dependencies = ["aiTextApi:com.almefen.flow.core.data.audio.network.api.AITextApi",
	"openAIConfig:com.almefen.flow.core.data.audio.network.api.OpenAIConfig", "json:kotlinx.serialization.json.Json"], binds = ["com.almefen.flow.core.domain.audio.repository.AITextRepository"])
class _KSP_ComCyreRiaCoreDataAudioDiAiTextRepository
