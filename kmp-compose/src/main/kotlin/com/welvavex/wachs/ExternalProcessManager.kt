package com.welvavex.wachs

import com.welvavex.wachs.models.ExternalProcessEvent
import com.welvavex.wachs.models.ExternalProcessEvents
import com.welvavex.wachs.models.ExternalProcessResult
import com.welvavex.wachs.models.WachsTrqChartPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.File

/** Type of the torque chart controller (WACHS): it answers with a [WachsTrqChartPayload]. */
const val WACHS_CONTROLLER_TYPE = "WACHS_CONTROLLER"

/**
 * Starts the external programs a form's script asks for (a command line from the form
 * configuration) and reports back through [ExternalProcessEvents] when they end.
 */
open class ExternalProcessManager(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val workingDirectory: File? = null,
) {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    @Volatile private var wachsProcess: Process? = null
    @Volatile private var wachsWatcher: Job? = null

    /**
     * Starts [command]. A [WACHS_CONTROLLER_TYPE] process is watched until it ends, and the JSON
     * object it prints last is emitted as its payload; any other process ends in a
     * [ExternalProcessEvent.GenericEvent] with its output. [withResult] gets whether it started.
     */
    open suspend fun launchExternalProcess(
        command: String,
        type: String,
        showProgress: () -> Unit = {},
        hideProgress: () -> Unit = {},
        withResult: (ExternalProcessResult) -> Unit = {},
    ): ExternalProcessResult {
        val process = try {
            withContext(Dispatchers.IO) {
                ProcessBuilder(splitCommand(command))
                    .apply { workingDirectory?.let { directory(it) } }
                    .redirectErrorStream(true)
                    .start()
            }
        } catch (e: Exception) {
            hideProgress()
            return ExternalProcessResult.Failure(e.message, e).also(withResult)
        }
        showProgress()
        val watcher = scope.launch {
            val output = process.inputStream.bufferedReader().readText()
            val exit = process.waitFor()
            ensureActive()
            hideProgress()
            ExternalProcessEvents.emit(
                if (type == WACHS_CONTROLLER_TYPE) ExternalProcessEvent.WachsTrqChartModifiedEvent(parsePayload(output))
                else ExternalProcessEvent.GenericEvent(output.trim().ifEmpty { "$command ended ($exit)" })
            )
        }
        if (type == WACHS_CONTROLLER_TYPE) {
            removeWachsListenerIfActive()
            wachsProcess = process
            wachsWatcher = watcher
        }
        return ExternalProcessResult.Success().also(withResult)
    }

    /** Stops waiting for a torque chart controller still open (the form was left). */
    open fun removeWachsListenerIfActive() {
        wachsWatcher?.cancel()
        wachsProcess?.takeIf { it.isAlive }?.destroy()
        wachsWatcher = null
        wachsProcess = null
    }

    /** The last line of [output] that is a JSON object, as the controller's payload. */
    internal fun parsePayload(output: String): WachsTrqChartPayload? =
        output.lineSequence().map { it.trim() }.filter { it.startsWith("{") }.toList().asReversed()
            .firstNotNullOfOrNull { runCatching { json.decodeFromString(WachsTrqChartPayload.serializer(), it) }.getOrNull() }

    /** Splits a command line into its words; single or double quotes keep spaces (and the other quote) inside a word. */
    internal fun splitCommand(command: String): List<String> {
        val words = mutableListOf<String>()
        val current = StringBuilder()
        var quote: Char? = null
        var inWord = false
        command.forEach { c ->
            when {
                quote != null && c == quote -> quote = null
                quote != null -> current.append(c)
                c == '"' || c == '\'' -> { quote = c; inWord = true }
                c.isWhitespace() -> if (inWord) { words += current.toString(); current.clear(); inWord = false }
                else -> { current.append(c); inWord = true }
            }
        }
        if (inWord) words += current.toString()
        return words
    }
}
