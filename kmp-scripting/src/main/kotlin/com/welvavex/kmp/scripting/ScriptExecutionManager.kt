package com.welvavex.kmp.scripting

import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Manages the execution of scripts by queuing them and running them sequentially.
 * This ensures that only one script runs at a time.
 *
 * This class uses a [Mutex] to safely manage the queue from multiple coroutines.
 */
internal class ScriptExecutionManager(private val platformExecutor: PlatformScriptExecutor) {

    private val scriptExecutionQueue = mutableListOf<ScriptExecutionJob>()
    private val mutex = Mutex()

    /**
     * Executes a script by queueing it. This is a coroutine-based approach
     * that suspends the call until the script's execution is complete.
     */
    suspend fun executeScript(
        script: String,
        callback: ScriptCallbackInterface,
        scope: CoroutineScope?
    ): ScriptResult = mutex.withLock {
        // The lock is held until this continuation resumes, so each caller waits for the previous
        // script to finish before enqueuing its own.
        suspendCancellableCoroutine { continuation ->
            val job = ScriptExecutionJob(script, callback, continuation, scope)
            enqueueAndProcess(job)
        }
    }

    /**
     * Adds a job to the queue and, if it's the first job, initiates its processing.
     */
    // The queue is also changed from the thread that reports a script's completion: both changes
    // hold this object's lock, so a job cannot be started twice.
    @Synchronized
    private fun enqueueAndProcess(job: ScriptExecutionJob) {
        // Emptiness is checked before adding, so only a job that lands in an empty queue starts
        // execution; later jobs are started by handleScriptCompletion.
        val isQueueEmpty = scriptExecutionQueue.isEmpty()
        scriptExecutionQueue.add(job)
        info("Script enqueued. Queue size is now ${scriptExecutionQueue.size}.")

        if (isQueueEmpty) {
            info("Queue was empty. Starting script execution.")
            processNextScriptInQueue()
        } else {
            info("Script queued. A script is already running.")
        }
    }

    /**
     * Picks up the next script from the queue and starts its execution.
     */
    private fun processNextScriptInQueue() {
        info("processNextScriptInQueue: scriptExecutionQueue.size = ${scriptExecutionQueue.size}")
        // The head stays in the queue while it runs; handleScriptCompletion removes it.
        val job = scriptExecutionQueue.firstOrNull()

        if (job == null) {
            info("Queue is empty. All scripts have been processed.")
            return
        }

        info("Processing script from queue: $job")
        executeScriptDirectly(job)
    }

    /**
     * Delegates script execution to the platform-specific mechanism.
     */
    private fun executeScriptDirectly(job: ScriptExecutionJob) {
        try {
            try {
                // Cancellation also advances the queue, so a cancelled caller does not stall the
                // jobs behind it.
                job.continuation.invokeOnCancellation {
                    errorLog("Job ${job.jobId} was cancelled.")
                    completeJob(job)
                }
            } catch (e: IllegalStateException) {
                info("Cancellation handler already registered for job ${job.jobId}")
            }

            platformExecutor.executeScript(job) {
                completeJob(job)
            }
        } catch (e: Exception) {
            // If the platform call throws, the caller gets an error result instead of staying
            // suspended, and the queue moves on.
            if (job.continuation.context.isActive) {
                job.continuation.resume(ScriptResult.fromError(e.message ?: "Script execution failed"))
            }
            completeJob(job)
        }
    }

    /**
     * Advances the queue only if [job] is still at its head, so a job is never completed twice.
     */
    @Synchronized
    private fun completeJob(job: ScriptExecutionJob) {
        if (scriptExecutionQueue.firstOrNull() === job) {
            handleScriptCompletion()
        }
    }

    /**
     * Called when a script has finished. It removes the completed job
     * and processes the next one in the queue.
     */
    @Synchronized
    private fun handleScriptCompletion() {
        info("handleScriptCompletion: scriptExecutionQueue.size = ${scriptExecutionQueue.size}")
        // An empty queue is logged rather than failing on removeAt(0).
        val completedJob = if (scriptExecutionQueue.isNotEmpty()) {
            scriptExecutionQueue.removeAt(0)
        } else {
            null
        }

        if (completedJob != null) {
            info("Script completed: $completedJob. Remaining queue size: ${scriptExecutionQueue.size}")
        } else {
            errorLog("handleScriptCompletion was called, but the queue was empty!")
        }

        processNextScriptInQueue()
    }

    @Synchronized
    fun clearQueue() {
        scriptExecutionQueue.clear()
        info("Script execution queue cleared.")
    }
}
