/*
 * Drives MicrophoneViewModel through its dialog events against an in-memory config repository and
 * a stubbed microphone repository with two devices. The view model reads the device list and the
 * selection through use cases over these two repositories, and writes through
 * UpdateLocalConfigUseCase. That lets the test read config.config directly to see what was stored.
 * A choice must stay in state only until SaveSelection, and a fresh view model must load the saved
 * choice.
 */
package com.almefen.flow.core.presentation.features

import com.almefen.flow.core.domain.TestContexts
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.core.domain.audio.repository.MicrophoneRepository
import com.almefen.flow.core.domain.audio.usecase.GetAvailableMicrophonesUseCase
import com.almefen.flow.core.domain.audio.usecase.GetSelectedMicrophoneUseCase
import com.almefen.flow.core.domain.config.entity.EnvironmentConfig
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.DefaultErrorReporter
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.features.setting.microphone.MicrophoneEvent
import com.almefen.flow.core.presentation.features.setting.microphone.MicrophoneViewModel
import com.almefen.flow.core.presentation.stub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

/** A local config kept in memory, as the settings screens read and write it. */
class InMemoryConfigRepository(var config: LocalConfig = LocalConfig()) : ConfigRepository {
    override fun getEnviromentConfig() = EnvironmentConfig(webGoogleClientId = "", appVersion = "1.0.0")
    override suspend fun getLocalConfig(): Result<LocalConfig> = Result.Success(config)
    /**
     * Replaces the held config wholesale and always succeeds, so a save never fails here; the next
     * getLocalConfig returns this same object.
     */
    override suspend fun saveLocalConfig(localConfig: LocalConfig): Result<Unit> {
        config = localConfig
        return Result.Success(Unit)
    }
}

@OptIn(ExperimentalCoroutinesApi::class)
class MicrophoneViewModelTest {
    private val builtIn = Microphone(id = "mic-1", name = "Built-in", isDefault = true)
    private val usb = Microphone(id = "mic-2", name = "USB")
    private val config = InMemoryConfigRepository()
    /**
     * Each pair answers the named repository method with a lambda over the call's arguments;
     * resolveMicrophone looks up the id in args[0] among the two devices and gives null for an
     * unknown id.
     */
    private val microphones: MicrophoneRepository = stub(
        "getAvailableMicrophones" to { _ -> Result.Success(listOf(builtIn, usb)) },
        "getDefaultMicrophone" to { _ -> Result.Success(builtIn) },
        "resolveMicrophone" to { args -> Result.Success(listOf(builtIn, usb).firstOrNull { it.id == args[0] }) },
    )

    /**
     * Main is swapped for an unconfined test dispatcher, so work started on it runs at once and
     * each onEvent has settled before the next assertion; tearDown puts Main back.
     */
    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    private fun viewModel() = MicrophoneViewModel(
        GetSelectedMicrophoneUseCase(microphones, config),
        GetAvailableMicrophonesUseCase(microphones),
        UpdateLocalConfigUseCase(config, EventBus(TestContexts)),
        DefaultErrorReporter(),
        ErrorHandlingFactory(DefaultErrorReporter()),
    )

    @Test
    fun `the choice in the dialog is stored only on save`() {
        val vm = viewModel()
        vm.onEvent(MicrophoneEvent.ShowDialog)
        assertEquals(listOf(builtIn, usb), vm.state.value.availableMicrophones)
        // With nothing stored yet, the selection falls back to the default device, builtIn.
        assertEquals(builtIn, vm.state.value.selectedMicrophone)

        vm.onEvent(MicrophoneEvent.SelectMicrophone(usb))
        vm.onEvent(MicrophoneEvent.HideDialog)
        // HideDialog drops the pending choice, so selectedMic stays null.
        assertNull(config.config.selectedMic)

        vm.onEvent(MicrophoneEvent.ShowDialog)
        vm.onEvent(MicrophoneEvent.SelectMicrophone(usb))
        vm.onEvent(MicrophoneEvent.SaveSelection)
        assertEquals("mic-2", config.config.selectedMic)
        assertEquals(usb, vm.state.value.selectedMicrophone)
        assertFalse(vm.state.value.showDialog)
        // A second view model with its own use cases, but the same config repository, must resolve
        // mic-2 back to usb on LoadMicrophones.
        assertEquals(usb, viewModel().also { it.onEvent(MicrophoneEvent.LoadMicrophones) }.state.value.selectedMicrophone)
    }
}
