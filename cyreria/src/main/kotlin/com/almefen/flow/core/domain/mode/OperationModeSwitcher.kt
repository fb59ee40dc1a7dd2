package com.almefen.flow.core.domain.mode

/**
 * Holds whether dictation serves the whole system (GLOBAL) or one screen of the program (LOCAL).
 */
interface OperationModeSwitcher {
    val operationMode: OperationMode

    fun switchTo(mode: OperationMode)
}

/** Starts in GLOBAL mode. */
class DefaultOperationModeSwitcher : OperationModeSwitcher {
    @Volatile
    override var operationMode: OperationMode = OperationMode.GLOBAL
        private set

    override fun switchTo(mode: OperationMode) {
        operationMode = mode
    }
}
