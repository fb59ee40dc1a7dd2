/*
 * Blanks a Compose password state, setting it to an empty string, whenever this disposable effect
 * result is disposed.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class ClearPasswordOnDispose(private val passwordState: MutableState<String>) :
    DisposableEffectResult {
    override fun dispose() {
        passwordState.value = ""
    }
}
