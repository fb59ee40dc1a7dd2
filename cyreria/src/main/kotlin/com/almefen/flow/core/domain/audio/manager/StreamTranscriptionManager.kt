/*
 * Runs one speech-to-text session at a time. start returns a cold channel flow that reads the
 * microphone, the user and local config and the dictionary, then launches two jobs in a private
 * scope. One job feeds recorded audio to the speech service and emits amplitude events. The other
 * turns service results into segment events and keeps the final frames. Both jobs push events into
 * the collector's channel through eventChannel. When the transcription stream ends, the kept
 * frames are combined, the dictionary replacements are applied to the text, and a completed,
 * failed or empty event is sent. cleanup runs when the flow completes or setup fails.
 */
package com.almefen.flow.core.domain.audio.manager

import com.almefen.flow.core.domain.audio.entities.AudioFormat
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.audio.repository.SpeechToTextRepository
import com.almefen.flow.core.domain.audio.service.AudioEvent
import com.almefen.flow.core.domain.audio.service.AudioRecordingSession
import com.almefen.flow.core.domain.audio.usecase.CombineTranscriptionUseCase
import com.almefen.flow.core.domain.audio.usecase.GetSelectedMicrophoneUseCase
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.entity.UserConfig
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.dictionary.usecases.GetDictionaryReplacementsUseCase
import com.almefen.flow.core.domain.dictionary.usecases.GetEnabledDictionaryTermsUseCase
import com.almefen.flow.core.domain.dictionary.usecases.applyDictionaryReplacements
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError
import com.almefen.flow.core.domain.values.getOrNull
import com.almefen.flow.core.domain.values.zip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class StreamTranscriptionManager(
  private val recordingSession: AudioRecordingSession,
  private val speechToTextRepository: SpeechToTextRepository,
  private val combineTranscriptionUseCase: CombineTranscriptionUseCase,
  private val getUserConfigUseCase: GetUserConfigUseCase,
  private val getLocalConfigUseCase: GetLocalConfigUseCase,
  private val getSelectedMicrophoneUseCase: GetSelectedMicrophoneUseCase,
  private val getEnabledDictionaryTermsUseCase: GetEnabledDictionaryTermsUseCase,
  private val getDictionaryReplacementsUseCase: GetDictionaryReplacementsUseCase,
  coroutineContextProvider: CoroutineContextProvider,
) : Loggeable {

  /**
   * A SupervisorJob lets the recording and transcription jobs fail or be cancelled without
   * cancelling each other or the scope.
   */
  private val internalScope = CoroutineScope(SupervisorJob() + coroutineContextProvider.default)
  /**
   * The transcription job appends final frames here; finalizeTranscription and start read and
   * clear them.
   */
  private val _segments = mutableListOf<TranscriptionFrame>()
  /**
   * Set on each start and read later in finalizeTranscription, so it holds the dictionary loaded
   * for the latest session.
   */
  private var replacements: Map<String, String> = emptyMap()

  /**
   * Holds the channel of the flow most recently collected; both jobs and finalizeTranscription
   * send through it, and it stays null until the first start is collected.
   */
  private var eventChannel: SendChannel<GenerateTranscriptionEvent>? = null
  private var audioJob: Job? = null
  private var transcriptionJob: Job? = null
  // The last cancelled transcription job, which may still be finalizing its segments.
  @Volatile
  private var previousTranscriptionJob: Job? = null

  fun start(sessionId: String): Flow<GenerateTranscriptionEvent> {
    // The guard checks only the two jobs. A rejected call gets a one-event flow carrying Failed
    // instead of an exception.
    if (audioJob?.isActive == true || transcriptionJob?.isActive == true) {
      verbose { "Already running — ignoring start() audioJob ${audioJob?.isActive} transcriptionJob ${transcriptionJob?.isActive}" }
      return flowOf(GenerateTranscriptionEvent.Failed(sessionId, UnknownError("A transcription is already running")))
    }

    verbose { "Starting ..." }

    return channelFlow {
      // Waits for an earlier transcription to finish finalizing, then clears final frames left from
      // it so they are not combined into this session's transcript.
      previousTranscriptionJob?.join()
      _segments.clear()
      eventChannel = channel
      send(GenerateTranscriptionEvent.Started(sessionId))

      val microphone = getSelectedMicrophoneUseCase()
      val userConfig = getUserConfigUseCase()
      // The personal dictionary's terms are added to the words the service listens for, and its
      // replacements are applied to the final text. A dictionary that cannot be read is skipped.
      val terms = getEnabledDictionaryTermsUseCase().getOrNull().orEmpty()
      replacements = getDictionaryReplacementsUseCase().getOrNull().orEmpty()
      // Dictionary terms are merged only into a successfully loaded local config. For example,
      // keyterms [a, b] plus terms [b, c] gives [a, b, c].
      val localConfig = getLocalConfigUseCase().map { it.copy(keyterms = (it.keyterms + terms).distinct()) }

      // The three results are combined, and any single failure sends the flow to the onFailure
      // branch with that error.
      val pairs = zip(microphone, userConfig, localConfig)

      pairs
        .onSuccess { (microphone, userConfig, localConfig) ->
          val format = microphone.audioFormat

          // Without an audio format nothing is launched; the flow still stays open until its
          // collector cancels.
          if (format == null) {
            verbose { "No audio format found for microphone $microphone" }
            send(GenerateTranscriptionEvent.Failed(sessionId, UnknownError("No audio format found for microphone $microphone")))
            cleanup()
          } else {
            // Both jobs run concurrently in internalScope, not in this flow's coroutine, and
            // report back only through eventChannel.
            startRecording(sessionId, userConfig, microphone.id)
            startTranscription(sessionId, userConfig, localConfig, format)
          }
        }
        .onFailure { error ->

          verbose { "Error getting selected microphone: $error" }
          send(GenerateTranscriptionEvent.Failed(sessionId, error))
          cleanup()
        }
      // Keep the channel open; events are pushed through eventChannel until the collector cancels.
      awaitCancellation()
    }.onCompletion {
      verbose { "Recording flow completed" }
      // This runs when the collector cancels or fails, so leaving the flow cancels both jobs.
      cleanup()
    }

  }

  /**
   * Nothing is cancelled here. Asking the recorder and the service to stop lets their flows end on
   * their own, which triggers finalizeTranscription.
   */
  suspend fun stop(sessionId: String) {
    verbose { "Stopping recording..." }
    recordingSession.stop(sessionId)

    verbose { "Stopping transcription..." }
    speechToTextRepository.stopTranscription(sessionId)
  }

  private fun startRecording(
    sessionId: String,
    userConfig: UserConfig,
    microphoneId: String
  ) {
    audioJob = internalScope.launch {
      recordingSession
        .setSoundEnabled(userConfig.interactionSounds)

      // cleanup() cancels this job under the same lock: the recorder is opened before it, or not at all.
      synchronized(this@StreamTranscriptionManager) { ensureActive(); recordingSession.start(sessionId, microphoneId) }
        .catch { throwable ->
          error(throwable) { "Error while recording audio" }
        }
        .onEach { verbose { "Recording update: $it" } }
        .onEach { event -> if (event is AudioEvent.AudioData) speechToTextRepository.sendAudio(event.data) }
        .map { event ->
          when (event) {
            // Audio data is reported as its loudness; the bytes themselves go only to the speech
            // service.
            AudioEvent.RecordingStarted -> GenerateTranscriptionEvent.RecordingStarted(sessionId)
            AudioEvent.RecordingStopped -> GenerateTranscriptionEvent.RecordingCompleted(sessionId)
            is AudioEvent.AudioData -> GenerateTranscriptionEvent.AmplitudeChanged(sessionId, amplitudeOf(event.data))
          }
        }
        .onCompletion { verbose { "Recording completed" } }
        .collect { event -> eventChannel?.send(event) }
    }
  }

  private fun startTranscription(
    sessionId: String,
    userConfig: UserConfig,
    localConfig: LocalConfig,
    format: AudioFormat
  ) {

    transcriptionJob = internalScope.launch {
      eventChannel?.send(GenerateTranscriptionEvent.TranscriptionStarted(sessionId))
      // Successful frames with a null or blank transcript are dropped, and failures pass through
      // as Failed events.
      val flow: Flow<GenerateTranscriptionEvent> =
        speechToTextRepository
          .startTranscription(sessionId, userConfig, localConfig, format)
          .filter { result -> result !is Result.Success || !result.data.transcript.isNullOrBlank() }
          .map { result ->
            when (result) {
              is Result.Success -> {
                val frame = result.data

                when {
                  // A frame that is both final and speech-final is logged as a transcript even if
                  // it also has a translation.
                  frame.isFinal && frame.speechFinal -> {
                    debug { "Final transcript: ${frame.transcript}" }
                  }

                  frame.translation != null -> {
                    debug { "Final translation: ${frame.translation.text}" }
                  }

                  else -> {
                    debug { "Interim transcript: ${frame.transcript}" }
                  }
                }

                // Only final segments are kept for the combined transcription.
                if (frame.isFinal && frame.speechFinal) {
                  // A frame needs both flags to be kept. Interim frames are still emitted as
                  // segments but never combined.
                  _segments.add(frame)
                }

                GenerateTranscriptionEvent.TranscriptionSegment(sessionId, frame)
              }

              is Result.Failure -> GenerateTranscriptionEvent.Failed(sessionId, result.error)
            }
          }

      // onCompletion also runs when cleanup cancels this job, so finalizing can outlive the
      // session; start joins previousTranscriptionJob for that reason.
      flow.onCompletion { finalizeTranscription(sessionId) }
        .collect { event -> eventChannel?.send(event) }
    }
  }

  private fun finalizeTranscription(sessionId: String) {
    if (_segments.isNotEmpty()) {
      // The combined text gets dictionary replacements before it is paired with the recorded
      // audio; a failure in either step gives Failure.
      val result = zip(
        combineTranscriptionUseCase(_segments).map { it.copy(transcript = it.transcript.applyDictionaryReplacements(replacements)) },
        recordingSession.getAudio()
      )

      when (result) {
        is Result.Success -> {
          val (transcription, audioData) = result.data
          // Segments are cleared only on success; after a failure they remain until the next start
          // clears them.
          _segments.clear()
          verbose { "Transcription completed" }
          // The channel is captured now, so a later start that replaces eventChannel does not
          // receive this session's result. trySend does not suspend, and it drops the event if the
          // channel is closed or full.
          val channel = eventChannel
          internalScope.launch {
            channel?.trySend(GenerateTranscriptionEvent.TranscriptionCompleted(sessionId, transcription, audioData))
          }
        }

        is Result.Failure -> {
          val error = result.error
          verbose { "Error finalizing transcription: $error" }
          eventChannel?.trySend(GenerateTranscriptionEvent.Failed(sessionId, error))
        }
      }
    } else {
      verbose { "No segments to finalize" }
      // Sent when no frame was both final and speech-final, including when the service returned
      // nothing.
      eventChannel?.trySend(GenerateTranscriptionEvent.TranscriptionEmpty(sessionId))
    }
  }

  /** Loudness of 16-bit little-endian PCM as its root mean square, from 0 to 1. */
  private fun amplitudeOf(pcm: ByteArray): Float {
    // Each sample is two bytes, and an odd trailing byte is ignored; a 3-byte buffer gives one
    // sample.
    val samples = pcm.size / 2
    if (samples == 0) return 0f
    var sum = 0.0
    for (i in 0 until samples) {
      // The low byte is masked to unsigned and the high byte stays signed, so the shift keeps the
      // sign. Bytes 0x00, 0x80 give -32768, and 0xFF, 0x7F give 32767.
      val sample = (pcm[2 * i].toInt() and 0xFF) or (pcm[2 * i + 1].toInt() shl 8)
      sum += sample.toDouble() * sample
    }
    // Dividing by 32768 maps full scale to 1. All samples at 16384 give an RMS of 16384, which
    // maps to 0.5.
    return (kotlin.math.sqrt(sum / samples) / 32768.0).toFloat().coerceIn(0f, 1f)
  }

  /**
   * This locks the same monitor as the block in startRecording, so the recorder is started either
   * before this cancellation or not at all.
   */
  @Synchronized
  fun cleanup() {
    audioJob?.cancel()
    recordingSession.cleanup()
    transcriptionJob?.cancel()
    // The cancelled job is kept for the next start to join. With no current job, the earlier one
    // is kept.
    previousTranscriptionJob = transcriptionJob ?: previousTranscriptionJob
    // Clearing both jobs lets the guard in start accept a new session.
    audioJob = null
    transcriptionJob = null
  }
}
