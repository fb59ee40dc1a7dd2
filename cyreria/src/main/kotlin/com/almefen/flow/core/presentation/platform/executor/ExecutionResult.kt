package com.almefen.flow.core.presentation.platform.executor

/** What running a bundled helper executable gave. */
sealed interface ExecutionResult {
    data class Success(val stdout: String, val exitCode: Int) : ExecutionResult
    data class ExecutableNotFound(val name: String) : ExecutionResult
    data class ProcessError(val throwable: Throwable) : ExecutionResult
}
