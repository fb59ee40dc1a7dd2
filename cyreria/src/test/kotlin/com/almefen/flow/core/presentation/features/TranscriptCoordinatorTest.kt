/*
 * Drives TranscriptCoordinator through quota, session, failure, permission and timeout cases. It
 * uses real use cases over stubbed repositories and a fake transcription manager that records its
 * commands as strings. coordinator() wires one instance per test and sends Initialize. The stubs
 * read remainingWords and microphone each time they are called, so a test sets these fields before
 * building the coordinator. Reported errors reach the test through reporter.errors, collected into
 * reported. Most tests run on an unconfined dispatcher so emits and events settle at once; the
 * pending-stop test uses the standard one and steps with runCurrent.
 */
package com.almefen.flow.core.presentation.features

import com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher
import com.almefen.flow.core.domain.audio.entities.AudioMetadata
import com.almefen.flow.core.domain.audio.entities.AudioProcessingConfig
import com.almefen.flow.core.domain.audio.events.EnhanceTranscriptionEvent
import com.almefen.flow.core.domain.audio.events.FinalizeTranscriptionEvent
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.audio.player.RecordingSoundPlayer
import com.almefen.flow.core.domain.audio.repository.WordUsageRepository
import com.almefen.flow.core.domain.audio.usecase.CheckMonthlyQuotaUseCase
import com.almefen.flow.core.domain.audio.usecase.GetWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.UpdateTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.UpdateWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.SyncTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.SyncWordUsageUseCase
import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.auth.entities.UserInfo
import com.almefen.flow.core.domain.auth.entities.UserUsage
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.mode.DefaultOperationModeSwitcher
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.AudioError
import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.TestContextProvider
import com.almefen.flow.core.presentation.errors.DefaultErrorReporter
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.features.meeting.MeetingTranscriptFlowHandler
import com.almefen.flow.core.presentation.features.root.analytics.TranscriptTracker
import com.almefen.flow.core.presentation.features.root.coordinator.GlobalTranscriptFlowHandler
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptEffect
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptEvent
import com.almefen.flow.core.presentation.features.root.coordinator.TriggerEvent
import com.almefen.flow.core.presentation.platform.audio.RecordingTriggerManager
import com.almefen.flow.core.presentation.platform.audio.TranscriptionManager
import com.almefen.flow.core.presentation.platform.input.ActiveInputHandler
import com.almefen.flow.core.presentation.platform.input.AtMentionPasteHandler
import com.almefen.flow.core.presentation.platform.keyboard.KeyEvent
import com.almefen.flow.core.presentation.platform.observer.AppForegroundObserver
import com.almefen.flow.core.presentation.platform.permission.Permission
import com.almefen.flow.core.presentation.platform.permission.PermissionChecker
import com.almefen.flow.core.presentation.platform.permission.PermissionOrchestrator
import com.almefen.flow.core.presentation.platform.permission.PermissionRequester
import com.almefen.flow.core.presentation.platform.permission.PermissionStatus
import com.almefen.flow.core.presentation.stub
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** Records the calls made on the transcription manager and lets a test play its events. */
internal class FakeTranscriptionManager : TranscriptionManager {
    /**
     * Session commands such as "create", "start s1", "stop s1" and "cancel s1", in call order;
     * tests compare whole lists, so any extra command fails them.
     */
    val calls = mutableListOf<String>()
    /**
     * Gathers each config handed to processTranscription, in order.
     */
    val processed = mutableListOf<AudioProcessingConfig>()
    /**
     * With a buffer of 16, an emit from a test returns once the event is buffered rather than
     * waiting for each subscriber to take it; the other two flows have no buffer.
     */
    override val generateTranscriptionEvents = MutableSharedFlow<GenerateTranscriptionEvent>(extraBufferCapacity = 16)
    override val enhancementTranscriptionEvents = MutableSharedFlow<EnhanceTranscriptionEvent>()
    override val finalizeTranscriptionEvents = MutableSharedFlow<FinalizeTranscriptionEvent>()
    /**
     * Every session is "s1", so the tests' Started("s1") and RecordingStarted("s1") match the
     * session the coordinator created.
     */
    override fun createSession() = "s1".also { calls += "create" }
    override suspend fun startTranscription(sessionId: String) { calls += "start $sessionId" }
    override suspend fun stopTranscription(sessionId: String) { calls += "stop $sessionId" }
    override suspend fun cancelTranscription(sessionId: String) { calls += "cancel $sessionId" }
    override suspend fun enhanceTranscription() {}
    override suspend fun processTranscription(audioMetadata: AudioMetadata, config: AudioProcessingConfig) {
        processed += config
    }
    override fun cleanup() {}
}

@OptIn(ExperimentalCoroutinesApi::class)
class TranscriptCoordinatorTest {
    /**
     * A trigger source that never fires: the tests drive the coordinator with TranscriptEvent
     * directly, so registration and key handling do nothing.
     */
    private class FakeTriggers : RecordingTriggerManager {
        override val triggerEvents = MutableSharedFlow<TriggerEvent>(extraBufferCapacity = 4)
        override val keyEvents = emptyFlow<KeyEvent>()
        override fun registerHoldKeys(keys: List<Int>) {}
        override fun registerToggleKeys(keys: List<Int>) {}
        override fun startTriggerEvents() {}
        override fun startKeyEvents() {}
        override fun stopKeyEvents() {}
        override fun cleanup() {}
    }

    private val manager = FakeTranscriptionManager()
    private val reporter = DefaultErrorReporter()
    private val reported = mutableListOf<AppError>()
    /**
     * The usage stub builds its second and third fields from 2000 and 2000 - remainingWords, so at
     * 0 both equal 2000, which the first test expects the quota check to refuse.
     */
    private var remainingWords = 100
    /**
     * The status the checker returns for the microphone, read on every check call.
     */
    private var microphone: PermissionStatus = PermissionStatus.Granted
    private val config = InMemoryConfigRepository()

    /**
     * TestContextProvider hands the test's coroutineContext to the coordinator and the global flow
     * handler, so work they start through it runs on the test scheduler, where advanceTimeBy
     * reaches their timers.
     */
    private fun TestScope.coordinator(): TranscriptCoordinator {
        val context = TestContextProvider(coroutineContext)
        val factory = ErrorHandlingFactory(reporter)
        // Started in backgroundScope before the coordinator exists, so no report is missed and the
        // collector ends with the test.
        backgroundScope.launch { reporter.errors.collect { reported += it } }
        val auth: AuthRepository = stub("getCurrentUser" to { _ -> Result.Success(UserInfo(id = "auth-1", email = null)) })
        val users: UserRepository = stub("get" to { _ -> Result.Success(User(id = "u1", authId = "auth-1", email = "a@b.c")) })
        val getUserId = GetUserIdUseCase(auth, users)
        val usage: WordUsageRepository = stub(
            "getByUserId" to { _ -> Result.Success(UserUsage("u1", 2000, 2000 - remainingWords, 0, 0, "2026-12-01")) },
        )
        val tracker = TranscriptTracker(AnalyticsEventDispatcher())
        // The checker lists only the microphone and answers with the current value of microphone;
        // the requester stub is given no answers.
        val permissions = PermissionOrchestrator(
            object : PermissionChecker {
                override fun permissions() = listOf(Permission.Microphone)
                override fun check(permission: Permission) = microphone
                override fun markExplanationSeen(permission: Permission) {}
            },
            stub<PermissionRequester>(),
        )
        val switcher = DefaultOperationModeSwitcher()
        // Only initialize and cleanup are answered by this stub.
        val sounds: RecordingSoundPlayer = stub("initialize" to { _ -> Unit }, "cleanup" to { _ -> Unit })
        return TranscriptCoordinator(
            getTriggerHotkeysUseCase = GetTriggerHotkeysUseCase(config, PlatformProvider(osName = "Linux")),
            recordingTriggerManager = FakeTriggers(),
            audioTranscriptionManager = manager,
            transcriptionModeSwitcher = switcher,
            checkMonthlyQuotaUseCase = CheckMonthlyQuotaUseCase(GetWordUsageUseCase(getUserId, usage)),
            // Only reached after a completed transcription, which these tests do not play.
            updateTranscriptionStatsUseCase = UpdateTranscriptionStatsUseCase(getUserId, SyncTranscriptionStatsUseCase(getUserId, stub()), stub()),
            updateWordUsageUseCase = UpdateWordUsageUseCase(getUserId, usage, SyncWordUsageUseCase(getUserId, usage)),
            recordingSoundPlayer = sounds,
            permissionOrchestrator = permissions,
            transcriptTracker = tracker,
            foregroundObserver = object : AppForegroundObserver { override val onForeground = MutableSharedFlow<Unit>() },
            globalTranscriptFlowHandler = GlobalTranscriptFlowHandler(
                manager, GetLocalConfigUseCase(config), AtMentionPasteHandler(stub<ActiveInputHandler>()),
                tracker, reporter, factory, context,
            ),
            meetingTranscriptFlowHandler = MeetingTranscriptFlowHandler(switcher),
            errorReporter = reporter,
            errorHandlingFactory = factory,
            contextProvider = context,
        ).also { it.onEvent(TranscriptEvent.Initialize) }
    }

    @Test
    fun `no words left refuses the recording and reports the quota`() = runTest(UnconfinedTestDispatcher()) {
        remainingWords = 0
        val coordinator = coordinator()
        // With the quota used up, the test expects only the quota error and no session command,
        // not even create.
        coordinator.onEvent(TranscriptEvent.StartTranscription)

        assertEquals(listOf<AppError>(ProcessingError.MonthlyQuotaExceeded), reported)
        assertTrue(manager.calls.isEmpty())
        coordinator.cleanup()
    }

    @Test
    fun `a session follows its own events and a failure ends it`() = runTest(UnconfinedTestDispatcher()) {
        val coordinator = coordinator()
        coordinator.onEvent(TranscriptEvent.StartTranscription)
        // StartTranscription alone creates and starts s1; isRecording waits for the manager's own
        // events.
        assertEquals(listOf("create", "start s1"), manager.calls)

        manager.generateTranscriptionEvents.emit(GenerateTranscriptionEvent.Started("s1"))
        manager.generateTranscriptionEvents.emit(GenerateTranscriptionEvent.RecordingStarted("s1"))
        assertTrue(coordinator.state.value.isRecording)
        // An event of another session changes nothing.
        manager.generateTranscriptionEvents.emit(GenerateTranscriptionEvent.RecordingCompleted("old"))
        assertTrue(coordinator.state.value.isRecording)

        // A Failed event for the current session clears isRecording and passes its error to the
        // reporter unchanged.
        manager.generateTranscriptionEvents.emit(GenerateTranscriptionEvent.Failed("s1", AudioError.MicrophoneNotFound))
        assertFalse(coordinator.state.value.isRecording)
        assertEquals(listOf<AppError>(AudioError.MicrophoneNotFound), reported)
        // The failed session is over: a stop is ignored.
        coordinator.onEvent(TranscriptEvent.StopTranscription)
        assertEquals(listOf("create", "start s1"), manager.calls)
        coordinator.cleanup()
    }

    @Test
    fun `a missing microphone permission cancels the session and asks for recovery`() = runTest(UnconfinedTestDispatcher()) {
        microphone = PermissionStatus.Denied
        val coordinator = coordinator()
        val effects = mutableListOf<TranscriptEffect>()
        backgroundScope.launch { coordinator.effect.collect { effects += it } }

        coordinator.onEvent(TranscriptEvent.StartTranscription)

        // "cancel s1" shows a session was created before the permission refusal and was cancelled
        // rather than stopped; the only effect must be MissingPermissions.
        assertTrue("cancel s1" in manager.calls)
        assertEquals(listOf<TranscriptEffect>(TranscriptEffect.MissingPermissions), effects)
        coordinator.cleanup()
    }

    @Test
    fun `a stop that comes while the start is still pending stops the session once recording starts`() = runTest {
        val coordinator = coordinator()
        // Runs the work Initialize queued, before any event is sent.
        runCurrent()
        // The hotkey is released before the quota check and the session creation have run.
        coordinator.onEvent(TranscriptEvent.StartTranscription)
        coordinator.onEvent(TranscriptEvent.StopTranscription)
        runCurrent()
        manager.generateTranscriptionEvents.emit(GenerateTranscriptionEvent.Started("s1"))
        manager.generateTranscriptionEvents.emit(GenerateTranscriptionEvent.RecordingStarted("s1"))
        runCurrent()
        // The early stop is neither dropped nor sent at once: it turns into "stop s1" only after
        // RecordingStarted, giving exactly three commands.
        assertEquals(listOf("create", "start s1", "stop s1"), manager.calls)
        coordinator.cleanup()
    }

    @Test
    fun `processing that never completes times out after ten seconds`() = runTest(UnconfinedTestDispatcher()) {
        val coordinator = coordinator()
        coordinator.onEvent(TranscriptEvent.StartTranscription)
        manager.generateTranscriptionEvents.emit(GenerateTranscriptionEvent.Started("s1"))
        manager.generateTranscriptionEvents.emit(GenerateTranscriptionEvent.RecordingStarted("s1"))
        // After the stop the coordinator waits in processing for completion events, which the fake
        // never emits.
        coordinator.onEvent(TranscriptEvent.StopTranscription)
        assertTrue(coordinator.state.value.isProcessing)

        // 10_001 ms is one past ten seconds, so a timeout of 10_000 ms has fired; this is virtual
        // time, so the test takes no real time.
        advanceTimeBy(10_001)
        assertFalse(coordinator.state.value.isProcessing)
        assertFalse(coordinator.state.value.isRecording)
        coordinator.cleanup()
    }
}
