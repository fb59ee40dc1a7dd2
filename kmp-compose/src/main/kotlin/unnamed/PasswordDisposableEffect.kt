package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

// Clears the entered password when the effect leaves the composition.
class PasswordDisposableEffect(
    private val passwordCurrentValue: MutableState<String>,
) : DisposableEffectResult {

    /**
     * Compose also calls this before restarting the effect when its keys change.
     */
    override fun dispose() {
        passwordCurrentValue.value = ""
    }

}
