package com.almefen.flow.core.presentation.features.meeting

import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
     * Wraps the upstream [Flow] so that only events that arrive while the
     * operation mode is [OperationMode.LOCAL_MEETING] are collected.
     */
    class FilteredTranscriptionFlow(
        private val upstream: Flow<GenerateTranscriptionEvent>,
        private val viewModel: MeetingRecorderViewModel,
    ) : Flow<GenerateTranscriptionEvent> {
        /**
         * Each `collect` wraps that collector anew and collects `upstream` once for it. Filtered
         * events are skipped, and upstream collection keeps running.
         */
        override suspend fun collect(collector: FlowCollector<GenerateTranscriptionEvent>) {
            upstream.collect(FilteredTranscriptionCollector(collector, viewModel))
        }
    }
