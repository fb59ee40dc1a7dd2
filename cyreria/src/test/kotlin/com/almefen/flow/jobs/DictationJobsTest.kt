/*
 * Runs whole dictation, note, meeting, onboarding and hotkey flows through the program's Koin
 * graph. Only the audio recorder, the microphone list, the front-app input and the keyboard hook
 * are replaced by in-test objects, and HTTP traffic is redirected to the LocalHosts server. Each
 * test signs a new account up and calls start(), which collects reported errors and initializes
 * the coordinator. The test then sends events to view models or the coordinator and waits on their
 * state flows with awaitFirst. ToneRecorder's fed deferred tells a test when every tone chunk has
 * been emitted, so stop events come only after the audio was sent. The shared recorder, front app
 * and keyboard keep what the program did, and the assertions read it back.
 */
package com.almefen.flow.jobs

import androidx.lifecycle.SavedStateHandle
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.meeting.usecases.SaveMeetingNoteUseCase
import com.almefen.flow.core.domain.notes.usecases.GetNoteUseCase
import com.almefen.flow.core.presentation.features.notes.create.CreateNoteEffect
import com.almefen.flow.core.presentation.features.notes.create.CreateNoteEvent
import com.almefen.flow.core.presentation.features.notes.create.CreateNoteState
import com.almefen.flow.core.presentation.features.notes.create.CreateNoteViewModel
import com.almefen.flow.core.presentation.features.meeting.MeetingNotesEvent
import com.almefen.flow.core.presentation.features.meeting.MeetingNotesViewModel
import com.almefen.flow.core.presentation.features.meeting.MeetingRecorderEffect
import com.almefen.flow.core.presentation.features.meeting.MeetingRecorderEvent
import com.almefen.flow.core.presentation.features.meeting.MeetingRecorderViewModel
import com.almefen.flow.core.presentation.features.notes.detail.NoteEffect
import com.almefen.flow.core.presentation.features.notes.detail.NoteEvent
import com.almefen.flow.core.presentation.features.notes.detail.NoteViewModel
import com.almefen.flow.core.presentation.features.notes.list.NotesEvent
import com.almefen.flow.core.presentation.features.notes.list.QuickNotesViewModel
import com.almefen.flow.core.presentation.features.onboarding.OnboardingEffect
import com.almefen.flow.core.presentation.features.onboarding.OnboardingEvent
import com.almefen.flow.core.presentation.features.onboarding.OnboardingStep
import com.almefen.flow.core.presentation.features.onboarding.OnboardingViewModel
import com.almefen.flow.core.presentation.features.root.RootEvent
import com.almefen.flow.core.presentation.features.root.RootViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import org.koin.core.parameter.parametersOf
import com.almefen.flow.core.data.audio.platform.MicrophoneDetector
import com.almefen.flow.core.domain.audio.entities.AudioFormat
import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.core.domain.audio.events.FinalizeTranscriptionEvent
import com.almefen.flow.core.domain.audio.service.AudioEvent
import com.almefen.flow.core.domain.audio.service.AudioRecorder
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase
import com.almefen.flow.core.domain.audio.usecase.GetWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.SyncWordUsageUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.AudioError
import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.core.domain.values.getOrNull
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.home.HomeEvent
import com.almefen.flow.core.presentation.features.home.HomeViewModel
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.TriggerEvent
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptEvent
import com.almefen.flow.core.presentation.features.setting.hotkeys.HotkeyType
import com.almefen.flow.core.presentation.features.setting.hotkeys.HotkeysEvent
import com.almefen.flow.core.presentation.features.setting.hotkeys.HotkeysViewModel
import com.almefen.flow.core.presentation.features.transcription.TranscriptionEvent
import com.almefen.flow.core.presentation.features.transcription.TranscriptionViewModel
import com.almefen.flow.core.presentation.features.warm.WarmSessionEvent
import com.almefen.flow.core.presentation.features.warm.WarmSessionViewModel
import com.almefen.flow.core.presentation.platform.audio.RecordingTriggerManager
import com.almefen.flow.core.presentation.platform.audio.TranscriptionEvents
import com.almefen.flow.core.presentation.platform.input.ActiveInputHandler
import com.almefen.flow.core.presentation.platform.keyboard.KeyEvent
import com.almefen.flow.core.presentation.platform.keyboard.KeyEventSource
import com.almefen.flow.core.presentation.platform.keyboard.KeyEventSourceFactory
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.stubs.hosts.jsonOf
import com.almefen.flow.stubs.hosts.Condition
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.dsl.module
import java.io.File
import kotlin.math.roundToInt
import kotlin.math.sin
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.almefen.flow.ui.WithWindowOwners
import com.almefen.flow.ui.features.home.HomeScreen
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.junit.Rule
import org.koin.compose.KoinIsolatedContext
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * A dictation runs from the hotkey or the start event through the program's graph: the
 * recording goes to the speech-to-text stand-in over its websocket, the text is pasted into the
 * front application, the AI step tidies it, the session is saved with its audio, and the home
 * dashboard and the history show it. The microphone is the one device replaced here: it plays a
 * tone, as the virtual microphone does on a machine without one.
 */
class DictationJobsTest {
    /** A microphone that records a 440 Hz tone in 100 ms chunks while it is open. */
    private class ToneRecorder(private val chunks: Int = 15) : AudioRecorder {
        /**
         * The buffer lets cleanup's non-suspending tryEmit deliver RecordingStopped while a
         * collector is subscribed. While up to 256 events are pending, emit does not wait for a
         * slow collector.
         */
        private val events = MutableSharedFlow<AudioEvent>(extraBufferCapacity = 256)
        override val audioFlow: SharedFlow<AudioEvent> = events.asSharedFlow()
        /**
         * Emission runs in this scope rather than the caller's. Only the per-recording job is
         * cancelled, never the scope.
         */
        private val scope = CoroutineScope(Dispatchers.IO)
        /**
         * Holds the emission job of the latest start; cleanup cancels it.
         */
        private var job: Job? = null
        /**
         * True from start until cleanup. Tests assert it is false to show that a refused start
         * never opened the microphone.
         */
        @Volatile var open = false
        /**
         * Completed after the last chunk of the current recording is emitted. start installs a
         * fresh deferred, so a test awaiting fed waits for this recording, not an earlier finished
         * one.
         */
        @Volatile var fed = CompletableDeferred<Unit>()

        override fun start(sessionId: String, deviceId: String) {
            open = true
            fed = CompletableDeferred()
            job = scope.launch {
                // A SharedFlow with no replay drops emissions while nobody collects, so without
                // this wait RecordingStarted and the first chunks could be lost.
                events.subscriptionCount.first { it > 0 }
                events.emit(AudioEvent.RecordingStarted)
                // Chunk i carries samples i*1600 onward, so the sine runs on without a jump
                // between chunks. The 5 ms pause paces 100 ms chunks much faster than real time.
                repeat(chunks) { i -> events.emit(AudioEvent.AudioData(tone(i))); delay(5) }
                // Cancelling the job in cleanup can stop it before this line, so tests await fed
                // under withTimeout.
                fed.complete(Unit)
            }
        }

        /**
         * Stop ignores the session id and takes the same path as cleanup.
         */
        override fun stop(sessionId: String) = cleanup()

        override fun cleanup() {
            // Returns early when not open, so a second stop or cleanup emits no second
            // RecordingStopped.
            if (!open) return
            open = false
            job?.cancel()
            // Not suspending, so tryEmit is used. Without a collector the event is dropped.
            events.tryEmit(AudioEvent.RecordingStopped)
        }

        /**
         * 1600 16-bit samples give 3200 bytes, 100 ms at 16000 Hz mono, matching the microphone's
         * AudioFormat.
         */
        private fun tone(chunk: Int) = ByteArray(3200).also { pcm ->
            for (i in 0 until 1600) {
                // Sample index chunk*1600+i counts from the recording's start. For example, chunk
                // 1, i 0 is index 1600, t = 0.1 s, where 44 full cycles of 440 Hz have passed, so
                // v is 0. An amplitude of 8000 stays well inside the 16-bit range.
                val v = (8000 * sin(2 * Math.PI * 440 * (chunk * 1600 + i) / 16000)).toInt()
                // Low byte first, then high byte (little-endian). shr keeps the sign, so negative
                // samples become two's complement.
                pcm[2 * i] = v.toByte(); pcm[2 * i + 1] = (v shr 8).toByte()
            }
        }
    }

    /** The front application (a meeting app): what is pasted into it. */
    private class FrontApp : ActiveInputHandler {
        /**
         * StringBuffer is synchronized, since paste can run on a coroutine other than the test
         * reading the text.
         */
        val text = StringBuffer()
        /**
         * Appends, so several pastes in one test join up. Tests assert that the buffer stays empty
         * for notes, meetings and onboarding.
         */
        override suspend fun paste(text: String) { this.text.append(text) }
        override fun copy(text: String) = Unit
        /**
         * The meeting test expects this name as the detected app and as the saved note's mode.
         */
        override suspend fun getFrontmostApp() = "Zoom Meeting"
    }

    /** The global keyboard hook. */
    private class Keyboard : KeyEventSource, KeyEventSourceFactory {
        /**
         * With up to 16 pending events, press emits without waiting for the collector.
         */
        private val flow = MutableSharedFlow<KeyEvent>(extraBufferCapacity = 16)
        override val events: SharedFlow<KeyEvent> = flow.asSharedFlow()
        /**
         * Presses are passed on only while hooked, so once the program stops the hook, key presses
         * are dropped; the hotkey-off check relies on this.
         */
        @Volatile private var hooked = false
        override fun start() { hooked = true }
        override fun stop() { hooked = false }
        /**
         * Every create returns this one object, so start and stop of any created source flip the
         * same hooked flag.
         */
        override fun create(): KeyEventSource = this
        /**
         * Emits one KeyEvent per code in list order, each with the same pressed flag. For example,
         * [29, 42, 30] with pressed = true gives three key-down events.
         */
        suspend fun press(codes: List<Int>, pressed: Boolean) = codes.forEach { if (hooked) flow.emit(KeyEvent(it, pressed)) }
    }

    private val recorder = ToneRecorder()
    private val front = FrontApp()
    private val keyboard = Keyboard()
    /**
     * linear16 at 16000 Hz on one channel matches the PCM that ToneRecorder produces.
     */
    private val microphone = Microphone("tone", "Test tone", isDefault = true, audioFormat = AudioFormat("linear16", 16000, 1))
    /**
     * The detector reads this on every call, so a test can empty it to simulate no microphone.
     */
    private var microphones = listOf(microphone)

    /** The speech-to-text and chat clients reach the stand-in on its test port (the settings name 54321). */
    private var speechPort = LocalHosts.port

    /**
     * Used by the first test to render HomeScreen.
     */
    @get:Rule val compose = createComposeRule()

    /**
     * These singles replace the graph's bindings of the same types.
     */
    private val app = jobsKoin(module {
        single<AudioRecorder> { recorder }
        single<MicrophoneDetector> {
            object : MicrophoneDetector {
                override fun getAvailableMicrophones() = microphones
                override fun getDefaultMicrophone() = microphones.firstOrNull()
            }
        }
        single<ActiveInputHandler> { front }
        single<KeyEventSourceFactory> { keyboard }
        // The interceptor rewrites every request's port, whatever address the settings hold.
        factory<HttpClientEngine> {
            OkHttp.create {
                addInterceptor { chain ->
                    val request = chain.request()
                    // Only paths starting with /v1/listen follow speechPort; every other request
                    // goes to LocalHosts.port.
                    val port = if (request.url.encodedPath.startsWith("/v1/listen")) speechPort else LocalHosts.port
                    // Host, path and query stay as they were; only the port changes.
                    chain.proceed(request.newBuilder().url(request.url.newBuilder().port(port).build()).build())
                }
            }
        }
    })
    private val koin = app.koin
    /**
     * Resolved when the test object is built, so close can always clean it up.
     */
    private val coordinator: TranscriptCoordinator = koin.get()
    /**
     * Appended by the collector that start launches and read by the tests' awaitTrue checks.
     */
    private val errors = mutableListOf<AppError>()

    @AfterTest
    fun close() {
        // Runs before app.close, while the graph the coordinator came from is still open.
        coordinator.cleanup()
        app.close()
    }

    /**
     * Launches the error collector first and returns its job for the test to cancel. The also
     * block then initializes the coordinator.
     */
    private suspend fun start() = CoroutineScope(Dispatchers.IO).launch {
        koin.get<ErrorReporter>().errors.collect { errors += it }
    }.also {
        coordinator.onEvent(TranscriptEvent.Initialize)
        // Waits only for any state value, bounded by awaitFirst's default 30 s.
        coordinator.state.awaitFirst { true }
        // Gives initialization time to finish its asynchronous work before the first event.
        delay(300)
    }

    /** Dictates the tone through the start/stop events and waits until the session is finalized. */
    private suspend fun dictate(): FinalizeTranscriptionEvent.Completed = coroutineScopeAsync {
        // UNDISPATCHED runs up to the collect at once, so the Completed event cannot be emitted
        // before anyone listens. The wait is bounded at 20 s.
        val done = async(start = CoroutineStart.UNDISPATCHED) { koin.get<TranscriptionEvents>().finalizeTranscriptionEvents.awaitFirst(20) { it is FinalizeTranscriptionEvent.Completed } }
        delay(100)
        coordinator.onEvent(TranscriptEvent.StartTranscription)
        // The tone starts only once the coordinator reports recording.
        coordinator.state.awaitFirst { it.isRecording }
        // StopTranscription is sent only after every chunk went out, so the finalized session has
        // audio.
        withTimeout(10_000) { recorder.fed.await() }
        // Leaves time for the last chunks to be sent before stop.
        delay(200)
        coordinator.onEvent(TranscriptEvent.StopTranscription)
        // The predicate lets only Completed through, so the cast holds.
        done.await() as FinalizeTranscriptionEvent.Completed
    }

    /**
     * The async in dictate becomes a child of this scope, which returns only after that child is
     * done.
     */
    private suspend fun <T> coroutineScopeAsync(block: suspend CoroutineScope.() -> T): T = kotlinx.coroutines.coroutineScope(block)

    @Test
    fun `a dictation is pasted, saved with its audio, counted once and played from the history`() = runBlocking<Unit> {
        // Signs a new account up and runs the after-login setup, since dictation needs a signed-in
        // user.
        koin.signUp()
        // The collector job is kept so it can be cancelled at the end.
        val listener = start()
        val finalized = dictate()

        val pasted = front.text.toString()
        // 32000 bytes at 16000 samples per second, 2 bytes each, is 1.00 s. The prefix check
        // leaves the rest of the reply open.
        assertTrue(pasted.startsWith("heard 1.00 seconds 32000 bytes at "), pasted)
        // single also asserts that exactly one session was saved.
        val session = koin.get<GetTranscriptionSessionsUseCase>()().getOrNull()!!.single()
        // Trimmed because the pasted text may carry spacing that the stored text lacks.
        assertEquals(pasted.trim(), session.originalText)
        // The session keeps the audio by the name reported in the finalize summary.
        assertEquals(finalized.summary.audioMetadata!!.name, session.audioFilePath)

        // The dashboard counts the words once.
        val home = koin.get<HomeViewModel>()
        home.onEvent(HomeEvent.Initialize)
        // Waits for the stats to load, as they arrive after Initialize.
        val stats = home.state.awaitFirst { it.transcriptionStats != null }.transcriptionStats!!
        // Equal word counts show the dictation was counted once on the dashboard.
        assertEquals(session.words, stats.words)
        // On screen: the speed as a whole number, and no "Show bubble" while the bubble is on.
        compose.setContent { KoinIsolatedContext(app) { WithWindowOwners { AppTheme(darkTheme = false) { HomeScreen(home) } } } }
        // The speed is shown rounded, e.g. 87.6 words per minute appears as 88.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(stats.wpm.roundToInt().toString()).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(compose.onAllNodesWithText("Show bubble").fetchSemanticsNodes().isEmpty())
        // Monthly usage equal to the session's words means usage was counted once too.
        assertEquals(session.words, koin.get<GetWordUsageUseCase>()().getOrNull()!!.monthlyWordsUsed)

        // Without its local copy the recording is fetched from storage to be played.
        val local = File(finalized.summary.audioMetadata!!.path)
        // Bytes are kept to compare with what playback fetches back.
        val bytes = local.readBytes()
        // Deletes the local copy so playback has to fetch the recording.
        local.delete()
        val history = koin.get<TranscriptionViewModel>()
        history.onEvent(TranscriptionEvent.Load)
        val item = history.state.awaitFirst { it.items.isNotEmpty() }.items.single()
        // Playable even though the local file is gone.
        assertTrue(item.canPlay)
        history.onEvent(TranscriptionEvent.PlayAudio(item.id))
        history.state.awaitFirst { it.items.single().isPlaying }
        // Playback puts back a file with the same bytes at the same path.
        awaitTrue { local.isFile && local.readBytes().contentEquals(bytes) }
        history.onEvent(TranscriptionEvent.StopAudio)
        history.state.awaitFirst { !it.items.single().isPlaying }
        // Stops the error collector started for this test.
        listener.cancel()
    }

    @Test
    fun `with the keyboard card on the hold hotkey dictates and the AI step tidies the pasted text, with it off the hotkey is ignored`() = runBlocking<Unit> {
        koin.signUp()
        // Turns the AI step on before start, so the dictation below is tidied.
        koin.get<UpdateLocalConfigUseCase>()({ it.copy(aiEnhancement = true) })
        val listener = start()
        val hotkeys = koin.get<GetTriggerHotkeysUseCase>()().getOrNull()!!
        // Falls back to the defaults when the user saved no hold hotkeys.
        val hold = hotkeys.holdHotkeys ?: hotkeys.defaultHoldHotkeys

        // The keyboard card switches the global hotkeys on.
        val card = koin.get<WarmSessionViewModel>()
        // Starting the card turns the global keyboard hook on, so the presses below reach the
        // program.
        card.onEvent(WarmSessionEvent.Start)
        // Subscribed undispatched before any key press, so the Completed event is not missed.
        val done = async(start = CoroutineStart.UNDISPATCHED) { koin.get<TranscriptionEvents>().finalizeTranscriptionEvents.awaitFirst(20) { it is FinalizeTranscriptionEvent.Completed } }
        delay(100)
        // Presses every key of the hold combination down, in list order.
        keyboard.press(hold, pressed = true)
        coordinator.state.awaitFirst { it.isRecording }
        // Holds the keys until the whole tone has been emitted.
        withTimeout(10_000) { recorder.fed.await() }
        delay(500) // a press shorter than a tap would latch recording on (same keys for hold and toggle)
        keyboard.press(hold, pressed = false)
        // The session from the finalize summary is compared with the pasted text below.
        val session = (done.await() as FinalizeTranscriptionEvent.Completed).summary.transcriptionSession!!
        // The paste can land after finalize, so the test waits for it.
        awaitTrue { front.text.isNotEmpty() }
        val pasted = front.text.toString()
        // A capital first letter and a closing ". " differ from the raw lowercase reply, showing
        // the AI step ran.
        assertTrue(pasted.startsWith("Heard 1.00 seconds") && pasted.endsWith(". "), pasted)
        // The tidied text is stored as processedText.
        assertEquals(pasted.trim(), session.processedText)

        // With the card off, the hotkey no longer starts a dictation.
        card.onEvent(WarmSessionEvent.End)
        // Gives the hook time to stop before the next press.
        delay(200)
        keyboard.press(hold, pressed = true)
        delay(500)
        // With the hook off, the presses were dropped and recording never started.
        assertFalse(coordinator.state.value.isRecording)
        // Releases the keys so no key is left down for later tests.
        keyboard.press(hold, pressed = false)
        listener.cancel()
    }

    @Test
    fun `without a microphone, with the speech service unreachable, or past the quota, the user is told and nothing is recorded`() = runBlocking<Unit> {
        koin.signUp()
        val listener = start()
        val home = koin.get<HomeViewModel>()
        home.onEvent(HomeEvent.Initialize)

        // The detector now reports no microphone and no default.
        microphones = emptyList()
        coordinator.onEvent(TranscriptEvent.StartTranscription)
        // The collector started in start() receives the reported error.
        awaitTrue { AudioError.MicrophoneNotFound in errors }
        // The recorder was never started.
        assertFalse(recorder.open)
        delay(300)
        assertFalse(home.state.value.isRecording) // Home is back to "ready", not "Recording audio…"

        // A websocket that cannot connect ends the recording at once.
        microphones = listOf(microphone)
        // A freshly freed port with nothing listening, so the speech websocket cannot connect.
        speechPort = freePort()
        coordinator.onEvent(TranscriptEvent.StartTranscription)
        // The connection failure is the second reported error, after MicrophoneNotFound.
        awaitTrue { errors.size == 2 }
        // The failed connection ends the recording.
        awaitTrue { !recorder.open }
        assertFalse(coordinator.state.value.isRecording)

        // Speech requests go to the server again, so only the quota can refuse the third start.
        speechPort = LocalHosts.port
        // Syncs usage first, then reads it, to learn the user id the server row is keyed by.
        val userId = koin.get<GetWordUsageUseCase>().let { koin.get<SyncWordUsageUseCase>()(); it().getOrNull()!!.userId }
        // Sets the server's monthly usage for this user to 2000 words, which the test expects to
        // be past the quota.
        LocalHosts.hosts.tables.update("user_word_usage", Condition.parseLeaf("user_id", "eq.$userId"), jsonOf("monthly_words_used" to 2_000))
        // Syncs again so the local copy holds the raised usage before starting.
        koin.get<SyncWordUsageUseCase>()()
        coordinator.onEvent(TranscriptEvent.StartTranscription)
        // Waits for the quota refusal.
        awaitTrue { ProcessingError.MonthlyQuotaExceeded in errors }
        delay(300)
        // The recorder stays closed after the refusal.
        assertFalse(recorder.open)
        // None of the three refused starts saved a session.
        assertEquals(emptyList(), koin.get<GetTranscriptionSessionsUseCase>()().getOrNull())
        listener.cancel()
    }

    @Test
    fun `signed out the root opens login, onboarding skips the permissions this machine has no checker for, runs the first test and leads on`() = runBlocking<Unit> {
        // No account is signed in yet, so the root leads to login.
        val signedOut = koin.get<RootViewModel>()
        signedOut.onEvent(RootEvent.Initialize)
        signedOut.state.awaitFirst { it.destination is Destination.Root.Login }

        koin.signUp()
        // Initializing again after sign-up, the root now leads to onboarding.
        val root = koin.get<RootViewModel>()
        root.onEvent(RootEvent.Initialize)
        root.state.awaitFirst { it.destination == Destination.Root.Onboarding }

        val listener = start()
        val onboarding = koin.get<OnboardingViewModel>()
        // Subscribed before any event, so the first effect, the navigation after completing, is
        // caught.
        val effects = async(start = CoroutineStart.UNDISPATCHED) { onboarding.effect.first() }
        onboarding.onEvent(OnboardingEvent.ContinueWelcome)
        onboarding.state.awaitFirst { it.step == OnboardingStep.PERMISSIONS }
        onboarding.onEvent(OnboardingEvent.ContinuePermissionFlow) // nothing to ask for here: Continue
        // Either step is accepted, since the flow can go straight to the first test.
        val step = onboarding.state.awaitFirst { it.step == OnboardingStep.MICROPHONE_SELECTION || it.step == OnboardingStep.FIRST_TEST }.step
        // Continues past microphone selection only when that step is shown.
        if (step == OnboardingStep.MICROPHONE_SELECTION) onboarding.onEvent(OnboardingEvent.ContinueMicrophoneSelection)
        onboarding.state.awaitFirst { it.step == OnboardingStep.FIRST_TEST }
        onboarding.onEvent(OnboardingEvent.StartTest)
        onboarding.state.awaitFirst { it.isTestActive }
        // The test dictation is driven through the coordinator, as in dictate.
        coordinator.onEvent(TranscriptEvent.StartTranscription)
        coordinator.state.awaitFirst { it.isRecording }
        withTimeout(10_000) { recorder.fed.await() }
        delay(200)
        coordinator.onEvent(TranscriptEvent.StopTranscription)
        // Completing the step can take longer, so the wait is 20 s.
        val done = onboarding.state.awaitFirst(20) { it.step == OnboardingStep.COMPLETED }
        // The dictated reply shows up among the onboarding messages.
        assertTrue(done.messages.any { it.text.startsWith("heard 1.00 seconds") }, done.messages.toString())
        assertEquals("", front.text.toString()) // the test dictation stays in the onboarding chat

        onboarding.onEvent(OnboardingEvent.CompleteOnboarding)
        // Completing onboarding navigates to Referral as the first effect.
        assertEquals(OnboardingEffect.NavigateTo(Destination.Root.Referral), withTimeout(10_000) { effects.await() })
        // The completed onboarding is saved in the local config.
        assertTrue(koin.get<GetLocalConfigUseCase>()().getOrNull()!!.onboarded)
        listener.cancel()
    }

    @Test
    fun `a note is dictated, listed, opened, edited and deleted`() = runBlocking<Unit> {
        koin.signUp()
        val listener = start()
        val editor = koin.get<CreateNoteViewModel>()
        editor.onEvent(CreateNoteEvent.Initialize)
        // The title set here is checked in the notes list below.
        editor.onEvent(CreateNoteEvent.TitleChanged("Groceries"))
        editor.onEvent(CreateNoteEvent.StartRecording)
        // The tone is emitted only after the editor reports recording.
        editor.state.awaitFirst { it.recordingState == CreateNoteState.RecordingState.RECORDING }
        withTimeout(10_000) { recorder.fed.await() }
        delay(200)
        editor.onEvent(CreateNoteEvent.StopRecording)
        // Waits for the enhanced text and for processing to end, bounded at 20 s.
        val enhanced = editor.state.awaitFirst(20) { it.enhancedTranscription.isNotEmpty() && !it.isProcessing }.enhancedTranscription
        // A capitalized reply shows the note went through the AI step.
        assertTrue(enhanced.startsWith("Heard 1.00 seconds"), enhanced)
        assertEquals("", front.text.toString()) // a note is not pasted into the front application
        // Subscribed before saving, so the NavigateBack effect is not missed.
        val back = async(start = CoroutineStart.UNDISPATCHED) { editor.effect.first() }
        delay(100)
        // The saved content wraps the text in bold markup, which the detail view must return as
        // is.
        editor.onEvent(CreateNoteEvent.SaveNoteClick("**$enhanced**"))
        // Saving navigates back once done, within 20 s.
        assertEquals(CreateNoteEffect.NavigateBack, withTimeout(20_000) { back.await() })

        val list = koin.get<QuickNotesViewModel>()
        list.onEvent(NotesEvent.Initialize)
        // single also asserts that exactly one note was listed.
        val listed = list.state.awaitFirst { it.notes.isNotEmpty() }.notes.single()
        assertEquals("Groceries", listed.title)
        // The note keeps a reference to its recording.
        assertTrue(listed.audioFileName != null)
        // The remaining steps do not dictate, so the error collector is stopped here.
        listener.cancel()

        // The note id is passed in a SavedStateHandle, as navigation would pass it.
        val detail = koin.get<NoteViewModel> { parametersOf(SavedStateHandle(mapOf("noteId" to listed.id))) }
        detail.onEvent(NoteEvent.LoadInitialState)
        // The stored content keeps the bold markup.
        assertEquals("**$enhanced**", detail.state.awaitFirst { !it.isLoading }.content)
        // Subscribed before saving, so the Saved effect is caught.
        val saved = async(start = CoroutineStart.UNDISPATCHED) { detail.effect.first() }
        delay(100)
        detail.onEvent(NoteEvent.UpdateContent("**milk**, bread and _eggs_"))
        detail.onEvent(NoteEvent.SaveNote)
        assertEquals(NoteEffect.Saved, withTimeout(10_000) { saved.await() })
        // The edit reached storage, read back through the use case.
        assertEquals("**milk**, bread and _eggs_", koin.get<GetNoteUseCase>()(listed.id).getOrNull()!!.content)

        // A new subscription for the next effect after Saved.
        val deleted = async(start = CoroutineStart.UNDISPATCHED) { detail.effect.first() }
        delay(100)
        detail.onEvent(NoteEvent.DeleteNote)
        assertEquals(NoteEffect.Deleted, withTimeout(10_000) { deleted.await() })
        // A fresh list view model reads storage again.
        val again = koin.get<QuickNotesViewModel>()
        again.onEvent(NotesEvent.Initialize)
        // Waits for loading to end and finds no notes left.
        assertTrue(again.state.awaitFirst { !it.isLoading }.notes.isEmpty())
    }

    @Test
    fun `a meeting is recorded, summarized, saved, listed and deleted, past the free plan's meetings the paywall shows`() = runBlocking<Unit> {
        koin.signUp()
        val listener = start()
        val recorderVm = koin.get<MeetingRecorderViewModel>()
        recorderVm.onEvent(MeetingRecorderEvent.Initialize)
        // Waits for the recording limit to load before starting, so the start is checked against
        // it.
        recorderVm.state.awaitFirst { it.recordingLimit != null }
        recorderVm.onEvent(MeetingRecorderEvent.StartRecording)
        // The front app's name is taken as the detected app while recording.
        assertEquals("Zoom Meeting", recorderVm.state.awaitFirst { it.isRecording && it.detectedApp != null }.detectedApp)
        withTimeout(10_000) { recorder.fed.await() }
        delay(200)
        recorderVm.onEvent(MeetingRecorderEvent.StopRecording)
        // Waits up to 20 s until recording has stopped and the meeting can be saved.
        recorderVm.state.awaitFirst(20) { !it.isRecording && it.canSave }
        // Subscribed before saving, so the MeetingSaved effect is not missed.
        val saved = async(start = CoroutineStart.UNDISPATCHED) { recorderVm.effect.first() }
        delay(100)
        recorderVm.onEvent(MeetingRecorderEvent.SummarizeAndSave)
        assertEquals(MeetingRecorderEffect.MeetingSaved, withTimeout(20_000) { saved.await() })
        assertEquals("", front.text.toString()) // a meeting is not pasted

        val notes = koin.get<MeetingNotesViewModel>()
        notes.onEvent(MeetingNotesEvent.Load)
        val note = notes.state.awaitFirst { it.notes.isNotEmpty() }.notes.single()
        // The raw transcript holds the speech reply.
        assertTrue(note.rawTranscript.contains("heard 1.00 seconds"), note.rawTranscript)
        // Summarizing produced a non-empty summary.
        assertTrue(!note.summary.isNullOrBlank())
        assertEquals("Zoom Meeting", note.mode) // the meeting app in front is kept with the note
        notes.onEvent(MeetingNotesEvent.Delete(note.id))
        // Deleting removes the note from the list.
        notes.state.awaitFirst { it.notes.isEmpty() }

        // The free plan records three meetings a month.
        repeat(3) { koin.get<SaveMeetingNoteUseCase>()("m$it", "text", null, emptyList(), emptyList(), null, 60.0) }
        // A new view model reads the raised count at Initialize.
        val limited = koin.get<MeetingRecorderViewModel>()
        limited.onEvent(MeetingRecorderEvent.Initialize)
        limited.state.awaitFirst { it.recordingLimit != null }
        limited.onEvent(MeetingRecorderEvent.StartRecording)
        // Starting past the limit shows the paywall.
        limited.state.awaitFirst { it.showPaywall }
        // The paywall comes instead of recording.
        assertFalse(recorder.open)
        listener.cancel()
    }

    @Test
    fun `after saved hotkeys are reset to the defaults and the dialog closed unsaved, the saved ones still trigger`() = runBlocking<Unit> {
        koin.signUp()
        val triggers = koin.get<RecordingTriggerManager>()
        val hotkeys = koin.get<HotkeysViewModel>()
        hotkeys.onEvent(HotkeysEvent.Initialize)
        // Keeps the defaults to check below that the custom keys differ.
        val defaults = hotkeys.state.awaitFirst { it.toggleHotkeys.isNotEmpty() }.toggleHotkeys
        val mine = listOf(29, 42, 30) // Ctrl+Shift+A
        hotkeys.onEvent(HotkeysEvent.ShowHotkeysDialog)
        // The dialog now records keys for the toggle hotkey.
        hotkeys.onEvent(HotkeysEvent.StartRecording(HotkeyType.TOGGLE))
        // Presses repeatedly until the recorder has captured exactly these keys, since presses
        // before it listens are lost. runBlocking is used because the predicate is not a suspend
        // function.
        awaitTrue { runBlocking { keyboard.press(mine, pressed = true) }; hotkeys.state.value.recordedKeys == mine }
        // Releases the keys before saving.
        keyboard.press(mine, pressed = false)
        hotkeys.onEvent(HotkeysEvent.Save)
        // Saving closes the dialog and keeps the custom keys.
        hotkeys.state.awaitFirst { !it.showHotkeysDialog && it.toggleHotkeys == mine }

        hotkeys.onEvent(HotkeysEvent.ShowHotkeysDialog)
        // Resetting only changes the dialog's unsaved state.
        hotkeys.onEvent(HotkeysEvent.ResetToDefaults)
        hotkeys.onEvent(HotkeysEvent.HideHotkeysDialog)
        // Closing without saving leaves the saved custom keys.
        hotkeys.state.awaitFirst { it.toggleHotkeys == mine }
        // The check above would prove nothing if the defaults equalled the custom keys.
        assertTrue(defaults != mine)
        // Starts listening for trigger hotkeys.
        triggers.startTriggerEvents()
        // Gives up after 5 s with null, which fails the assertion below.
        val toggled = async(start = CoroutineStart.UNDISPATCHED) { withTimeoutOrNull(5_000) { triggers.triggerEvents.first() } }
        // Keeps pressing until a trigger arrives or the timeout ends the async, since early
        // presses can come before the listener is ready.
        while (toggled.isActive) {
            keyboard.press(mine, pressed = true)
            keyboard.press(mine, pressed = false)
            delay(100)
        }
        // The saved custom keys, not the defaults, trigger a toggle.
        assertEquals(TriggerEvent.TOGGLE, toggled.await())
    }
}
