package com.welvavex.data.repository.util

import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.StringResource
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/** The kind of a snackbar message; it picks the colour and icon. */
enum class SnackbarType {
    SUCCESS,
    SUCCESS_VIEW,
    INFO,
    WARNING,
    ERROR,
    WEATHER_INFO,
    DOCUMENT_SUCCESS,
    DOCUMENT_INFO,
    DOCUMENT_ERROR,
    Positive,
}

/** How long a snackbar stays. */
enum class Duration { SHORT, LONG, INDEFINITE }

/** A message for the snackbar: its text (or string resource), kind and whether it is shown. */
data class SnackbarState(
    val message: String? = null,
    val type: SnackbarType? = null,
    val showPrompt: Boolean = message != null,
    val duration: Duration = Duration.SHORT,
    val messageResource: StringResource? = null,
    val actionLabel: String? = null,
    val withDismissAction: Boolean = false,
    val showIcon: Boolean = true,
) {
    /** A message from a string resource, resolved in the current language. */
    constructor(
        message: StringResource,
        type: SnackbarType? = null,
        showIcon: Boolean = true,
        duration: Duration = Duration.SHORT,
    ) : this(message = text(message), type = type, duration = duration, messageResource = message, showIcon = showIcon)

    /** The same, for callers that name the kind `snackbarType`. */
    constructor(message: StringResource, snackbarType: SnackbarType?) : this(message, type = snackbarType)

    constructor(message: String?, snackbarType: SnackbarType?) : this(message = message, type = snackbarType)

    val snackbarType: SnackbarType? get() = type

    companion object {
        val INITIAL = SnackbarState()
    }
}

/** The program-wide snackbar: screens post messages here, the main view shows them. */
open class SnackbarUtil {
    private val _snackbarFlow = MutableSharedFlow<SnackbarState>(replay = 1, extraBufferCapacity = 8)
    val snackbarFlow: SharedFlow<SnackbarState> = _snackbarFlow.asSharedFlow()

    private val _dismiss = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val dismissSnackbarMessageSharedFlow: SharedFlow<Unit> = _dismiss.asSharedFlow()

    private val _isSnackbarVisible = MutableStateFlow(false)
    val isSnackbarVisible: StateFlow<Boolean> = _isSnackbarVisible.asStateFlow()

    fun showSnackbar(state: SnackbarState) {
        _isSnackbarVisible.value = true
        _snackbarFlow.tryEmit(state)
    }

    fun showSnackbarState(state: SnackbarState) = showSnackbar(state)

    fun hideSnackbar() {
        _isSnackbarVisible.value = false
        _dismiss.tryEmit(Unit)
    }
}
