package com.welvavex.wachs.models

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** How launching an external process went. */
sealed class ExternalProcessResult {
    data class Success(val exitCode: Int? = null, val output: String? = null) : ExternalProcessResult()
    data class Failure(val message: String? = null, val throwable: Throwable? = null) : ExternalProcessResult()
}

/** A file the torque chart controller produced, to attach to the record. */
@Serializable
data class WachsAttachment(val localPath: String, val name: String, val extension: String)

/** What the torque chart controller hands back: files to attach and field values to set. */
@Serializable
data class WachsTrqChartPayload(
    val attachments: List<WachsAttachment> = emptyList(),
    val values: Map<String, JsonElement> = emptyMap(),
)

/** What an external process reported back to the open form. */
sealed class ExternalProcessEvent {
    /** The torque chart controller finished; [payload] is null when its answer could not be read. */
    data class WachsTrqChartModifiedEvent(val payload: WachsTrqChartPayload?) : ExternalProcessEvent()

    /** Any other process finished, with a message for the user. */
    data class GenericEvent(val message: String) : ExternalProcessEvent()
}

/** The events of external processes, for the open form to act on. */
object ExternalProcessEvents {
    private val _events = MutableSharedFlow<ExternalProcessEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<ExternalProcessEvent> = _events.asSharedFlow()

    fun emit(event: ExternalProcessEvent) {
        _events.tryEmit(event)
    }
}
