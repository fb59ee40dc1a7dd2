/*
 * Recording, amplitude and processing values; the defaults are false, zero and false.
 */
package com.almefen.flow.core.presentation.features.root.coordinator

data class TranscriptState(
  val isRecording: Boolean = false,
  val amplitude: Float = 0F,
  val isProcessing: Boolean = false,
)
