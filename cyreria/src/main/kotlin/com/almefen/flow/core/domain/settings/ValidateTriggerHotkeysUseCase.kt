package com.almefen.flow.core.domain.settings

import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.ValidationError

/**
 * A hotkey must have one to [MAX_KEYS] different keys, each one the key hook can watch.
 */
class ValidateTriggerHotkeysUseCase(
    private val triggerKeyProvider: TriggerKeyProvider,
) {
    operator fun invoke(keys: List<Int>): Result<Unit> {
        val valid = keys.isNotEmpty() &&
            keys.size <= MAX_KEYS &&
            keys.toSet().size == keys.size &&
            keys.all(triggerKeyProvider::isSupported)
        return if (valid) Result.Success(Unit) else Result.Failure(ValidationError.InvalidHotkeys)
    }

    companion object {
        const val MAX_KEYS = 4
    }
}
