package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.ScaffoldState
import androidx.compose.material3.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun ShowPrompt(
    snackbarState: SnackbarState,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
) {
    val message = snackbarState.message
    // A null or blank message counts as no prompt, so the current snackbar is dismissed instead.
    // Indefinite duration means it never times out on its own.
    when {
        (snackbarState.showPrompt && !message.isNullOrBlank()) ->
            LocalSnackbarProvider.current.showSnackbar(
                message = message,
                actionText = SharedRes.strings.dismiss.text(),
                type = snackbarState.type ?: SnackbarType.INFO,
                showDismissButton = true,
                duration = SnackbarDuration.Indefinite
            )
        else -> {
            scope.launch {
                scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            }
        }
    }
}

private fun autoScrollInputViews(
    isFocused: Boolean,
    scope: CoroutineScope,
    scrollState: ScrollState,
    scrollToValue: Int,
) {
    // Losing focus does not scroll back, so the position is left where it was.
    if (isFocused) {
        scope.launch {
            scrollState.animateScrollTo(scrollToValue)
        }
    }
}

private fun resetScrollPosition(
    scope: CoroutineScope,
    scrollState: ScrollState,
) {
    // animateScrollTo suspends, so this returns before the scroll back to the top finishes.
    scope.launch {
        scrollState.animateScrollTo(0)
    }
}

@Composable
private fun LoginViewTextButton(
    onClick: () -> Unit,
    buttonText: String,
    testTag: String,
    modifier: Modifier = Modifier,
) {
    ModusButton(
        buttonText,
        modifier
            .fillMaxWidth()
            .heightIn(48.dp, 52.dp)
            .kmpTestTag(testTag),
        null,
        onClick = onClick
    )
}
