/*
 * Checks that release notes count as seen only for the version they were marked for. hasSeen reads
 * the local config and the environment's appVersion. markSeen records the current version through
 * the local-config update use case, so changing the version makes the notes unseen again.
 */
package com.almefen.flow.core.domain.releasenotes

import com.almefen.flow.core.domain.TestContexts
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.FakeConfigRepository
import com.almefen.flow.core.domain.config.entity.EnvironmentConfig
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.releasenotes.usecase.HasSeenReleaseNotesUseCase
import com.almefen.flow.core.domain.releasenotes.usecase.MarkReleaseNotesSeenUseCase
import com.almefen.flow.core.domain.values.getOrNull
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class ReleaseNotesTest {
    /**
     * Kept mutable so the test can change the version partway through. The overriding
     * getEnviromentConfig reads it on each call. Every other ConfigRepository member goes to one
     * shared FakeConfigRepository, so hasSeen and markSeen work on the same local config.
     */
    private var version = "1.0.0"
    private val config: ConfigRepository = object : ConfigRepository by FakeConfigRepository() {
        override fun getEnviromentConfig() = EnvironmentConfig(webGoogleClientId = "client", appVersion = version)
    }
    private val hasSeen = HasSeenReleaseNotesUseCase(GetLocalConfigUseCase(config), GetEnvConfigUseCase(config))
    private val markSeen = MarkReleaseNotesSeenUseCase(UpdateLocalConfigUseCase(config, EventBus(TestContexts)), GetEnvConfigUseCase(config))

    @Test
    fun `release notes are shown once per version`() = runBlocking<Unit> {
        val seen = mutableListOf(hasSeen().getOrNull())
        markSeen()
        seen += hasSeen().getOrNull()
        version = "1.1.0"
        seen += hasSeen().getOrNull()

        assertEquals(listOf<Boolean?>(false, true, false), seen)
    }
}
