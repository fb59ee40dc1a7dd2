package com.welvavex.data.repository.util

import com.welvavex.data.repository.util.operations.FileUploadOperation
import com.welvavex.data.repository.util.operations.Operation
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

enum class OperationType { FILE_UPLOAD, FILE_DOWNLOAD, SUBMIT_INSTANCE }

enum class OperationStatus { QUEUED, RUNNING, SUCCESS, FAILED }

/** Runs the operations of one [OperationType] against the back end (bound in Koin by the sync layer). */
interface OperationRunner {
    val type: OperationType

    /** Does the work; true when done, false (or a throw) to keep it for a retry. */
    suspend fun run(operation: Operation): Boolean
}

/** The queue of back-end work (uploads, submissions) that runs beside the screens. */
interface WorkHandler {
    val operations: StateFlow<List<Operation>>

    /** Each operation done, as it leaves [operations]. */
    val finished: SharedFlow<Operation>

    fun addOperationToQueue(operation: Operation)

    fun uploadFileOperation(operation: FileUploadOperation) = addOperationToQueue(operation)

    /** Queues again the operations that failed (e.g. when the network is back). */
    fun retryFailed()
}

/**
 * Runs queued operations one after the other through the [OperationRunner] of their type; a failed one stays
 * in [operations] with status FAILED until [retryFailed].
 */
class WorkHandlerImpl(
    private val runners: () -> List<OperationRunner>,
    scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : WorkHandler {
    private val queue = Channel<Operation>(Channel.UNLIMITED)
    private val _operations = MutableStateFlow<List<Operation>>(emptyList())
    override val operations: StateFlow<List<Operation>> = _operations.asStateFlow()
    private val _finished = MutableSharedFlow<Operation>(extraBufferCapacity = Channel.UNLIMITED)
    override val finished: SharedFlow<Operation> = _finished.asSharedFlow()

    init {
        scope.launch {
            for (operation in queue) process(operation)
        }
    }

    override fun addOperationToQueue(operation: Operation) {
        operation.status = OperationStatus.QUEUED
        _operations.update { list -> list.filterNot { it.id == operation.id } + operation }
        queue.trySend(operation)
    }

    override fun retryFailed() {
        _operations.value.filter { it.status == OperationStatus.FAILED }.forEach { addOperationToQueue(it) }
    }

    private suspend fun process(operation: Operation) {
        val runner = runners().firstOrNull { it.type == operation.type }
        operation.status = OperationStatus.RUNNING
        operation.attempts++
        val done = try {
            runner?.run(operation) ?: run {
                operation.lastError = "no runner for ${operation.type}"
                false
            }
        } catch (e: Exception) {
            operation.lastError = e.message ?: e.toString()
            false
        }
        operation.status = if (done) OperationStatus.SUCCESS else OperationStatus.FAILED
        if (done) {
            info("Operation ${operation.type} ${operation.id} done")
            _operations.update { list -> list.filterNot { it.id == operation.id } }
            _finished.tryEmit(operation)
        } else {
            errorLog("Operation ${operation.type} ${operation.id} failed: ${operation.lastError}")
            _operations.update { it.toList() }
        }
    }
}
