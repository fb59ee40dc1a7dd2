/*
 * Tests the local settings use cases against FakeConfigRepository, which holds one LocalConfig,
 * counts saves and can be made to fail on read. Writes start from a read of the stored config.
 * They are checked for leaving other fields alone and for saving nothing when that read fails. The
 * general update is also checked for announcing the new config on the EventBus. Theme, microphone
 * and hotkey use cases each read or write part of that config; the microphone and hotkey reads
 * combine it with a device list or with platform defaults.
 */
package com.almefen.flow.core.domain.config

import com.almefen.flow.core.domain.FakeConfigRepository
import com.almefen.flow.core.domain.TestContexts
import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.core.domain.audio.repository.MicrophoneRepository
import com.almefen.flow.core.domain.audio.usecase.GetSelectedMicrophoneUseCase
import com.almefen.flow.core.domain.audio.usecase.SelectMicrophoneUseCase
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.entity.ThemeMode
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.LocalConfigUpdated
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.SaveTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.TriggerHotkeys
import com.almefen.flow.core.domain.settings.TriggerKeyProvider
import com.almefen.flow.core.domain.settings.ValidateTriggerHotkeysUseCase
import com.almefen.flow.core.domain.theme.GetThemeUseCase
import com.almefen.flow.core.domain.theme.SaveThemeUseCase
import com.almefen.flow.core.domain.values.AudioError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.ValidationError
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class ConfigUpdatesTest {
    /**
     * Non-empty settings that the tests below expect to survive updates to other fields.
     */
    private val stored = LocalConfig(selectedMic = "mic-1", themeMode = ThemeMode.DARK, aiEnhancement = true, keyterms = listOf("Oravo"))

    @Test
    fun `an update changes only what the block changes`() = runBlocking {
        val repository = FakeConfigRepository(stored)
        val bus = EventBus(TestContexts)
        // Subscribed before the update runs, so the first event collected is the one the update
        // emits.
        val announced = async(start = CoroutineStart.UNDISPATCHED) { bus.events.first() }

        // The block receives the current config and returns the one to store; copy keeps every
        // other field.
        UpdateLocalConfigUseCase(repository, bus)({ it.copy(liveTranscription = true) })

        assertEquals(stored.copy(liveTranscription = true), repository.config)
        // The running app (bubble window, home) learns of the change without a restart.
        assertEquals(LocalConfigUpdated(repository.config), withTimeout(5_000) { announced.await() })
    }

    @Test
    fun `nothing is saved when the stored settings cannot be read`() = runBlocking {
        // readFails makes the fake's read fail while the stored value stays as it was.
        val repository = FakeConfigRepository(stored, readFails = true)

        assertIs<Result.Failure>(UpdateLocalConfigUseCase(repository, EventBus(TestContexts))({ it.copy(bubbleEnabled = false) }))
        assertIs<Result.Failure>(SaveThemeUseCase(repository)(ThemeMode.LIGHT))
        // Neither use case saved anything, so both depend on reading the config before writing it.
        assertEquals(0, repository.saves)
    }

    @Test
    fun `the theme is saved over the other settings and read back, system when unset`() = runBlocking {
        val repository = FakeConfigRepository(LocalConfig())
        // A fresh LocalConfig is expected to read back as SYSTEM.
        assertEquals(Result.Success(ThemeMode.SYSTEM), GetThemeUseCase(repository)())

        SaveThemeUseCase(repository)(ThemeMode.LIGHT)

        assertEquals(Result.Success(ThemeMode.LIGHT), GetThemeUseCase(repository)())
    }

    @Test
    fun `a chosen microphone is the one used next, the default until one is chosen`() = runBlocking {
        val usb = Microphone("usb", "USB")
        val builtIn = Microphone("built-in", "Built-in", isDefault = true)
        // Resolves ids only among the two listed devices and names the built-in one as the
        // default.
        val microphones = object : MicrophoneRepository {
            override suspend fun getAvailableMicrophones() = Result.Success(listOf(usb, builtIn))
            override suspend fun getDefaultMicrophone(): Result<Microphone?> = Result.Success(builtIn)
            override suspend fun resolveMicrophone(deviceId: String): Result<Microphone?> =
                Result.Success(listOf(usb, builtIn).firstOrNull { it.id == deviceId })
        }
        val repository = FakeConfigRepository(LocalConfig())
        val selected = GetSelectedMicrophoneUseCase(microphones, repository)

        // Nothing is selected yet, so the default device is the one returned.
        assertEquals(Result.Success(builtIn), selected())
        SelectMicrophoneUseCase(repository)("usb")
        assertEquals(Result.Success(usb), selected())
        // An id that no device matches is reported as MicrophoneNotFound rather than falling back
        // to the default.
        SelectMicrophoneUseCase(repository)("unplugged")
        assertEquals(Result.Failure(AudioError.MicrophoneNotFound), selected())
    }

    @Test
    fun `saved hotkeys are read back, with the platform defaults beside them`() = runBlocking {
        val repository = FakeConfigRepository(stored)
        // The platform is Windows, so the defaults in the result are the Windows ones.
        val windows = PlatformProvider(osName = "Windows 11", osArch = "amd64")

        SaveTriggerHotkeysUseCase(repository).invoke(TriggerHotkeys(toggleHotkeys = listOf(29, 42, 57), holdHotkeys = listOf(3675)))

        val hotkeys = (GetTriggerHotkeysUseCase(repository, windows)() as Result.Success).data
        // The fields in order are saved toggle keys, saved hold keys, then the platform defaults
        // for toggle and for hold, which are identical on this platform.
        assertEquals(TriggerHotkeys(listOf(29, 42, 57), listOf(3675), listOf(29, 3675, 57), listOf(29, 3675, 57)), hotkeys)
        // Saving hotkeys leaves the rest of the config, here the theme, as stored.
        assertEquals(stored.themeMode, repository.config.themeMode)
    }

    @Test
    fun `mac defaults hold Fn and toggle Control+Shift when nothing is saved`() = runBlocking {
        val mac = PlatformProvider(osName = "Mac OS X", osArch = "aarch64")

        // An empty fake config has no saved keys, so both saved fields are null.
        val hotkeys = (GetTriggerHotkeysUseCase(FakeConfigRepository(), mac)() as Result.Success).data

        assertEquals(TriggerHotkeys(null, null, listOf(29, 42), listOf(-1000)), hotkeys)
    }

    @Test
    fun `hotkeys must both be set before anything is saved`() = runBlocking {
        val repository = FakeConfigRepository(stored)

        // A toggle set with no hold set is rejected as a whole, and nothing is written.
        val result = SaveTriggerHotkeysUseCase(repository).invoke(TriggerHotkeys(toggleHotkeys = listOf(29), holdHotkeys = null))

        assertIs<Result.Failure>(result)
        assertEquals(0, repository.saves)
    }

    @Test
    fun `a hotkey needs distinct keys the key hook can watch`() {
        // The fake key hook accepts positive codes only, so -1000 counts as unsupported here.
        val validate = ValidateTriggerHotkeysUseCase(object : TriggerKeyProvider {
            override fun isSupported(keyCode: Int) = keyCode > 0
        })

        assertEquals(Result.Success(Unit), validate(listOf(29, 57)))
        // These are rejected in turn: no keys, the same key twice, and a key the hook cannot
        // watch.
        assertEquals(Result.Failure(ValidationError.InvalidHotkeys), validate(emptyList()))
        assertEquals(Result.Failure(ValidationError.InvalidHotkeys), validate(listOf(29, 29)))
        assertEquals(Result.Failure(ValidationError.InvalidHotkeys), validate(listOf(-1000)))
    }
}
