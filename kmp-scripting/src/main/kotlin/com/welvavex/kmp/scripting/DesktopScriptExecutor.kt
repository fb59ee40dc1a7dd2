package com.welvavex.kmp.scripting

import com.welvavex.kmp.util.info
import kotlin.concurrent.thread
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive
import org.graalvm.polyglot.Context

/**
 * Desktop implementation of script executor using GraalVM.
 * Executes each script in its own isolated context synchronously within the JVM.
 */
internal class DesktopScriptExecutor : PlatformScriptExecutor {
    /**
     * Each job gets its own JavaScript context. Any exception resumes the job's continuation with
     * an error result and reports completion.
     */
    override fun executeScript(job: ScriptExecutionJob, onCompletion: () -> Unit) {
        var context: Context? = null
        // The context is closed once the job has completed, by a thread that waits on its lock
        // until the script or setTimeout callback that completed the job has left it.
        val complete = {
            context?.let { thread { synchronized(it) { it.close() } } }
            onCompletion()
        }
        try {
            val namespace = job.callback.namespace
            context = Context.newBuilder("js")
                .allowHostClassLookup {
                    it == "com.welvavex.kmp.scripting.UnityClient" ||
                        it == "kotlinx.coroutines.Continuation" ||
                        it == "kotlinx.coroutines.CancellableContinuation"
                }
                .build()

            info("Executing script: ${job.jobId}")

            val bridge = DesktopScriptBridge(job.continuation, job.callback, complete)
            val scriptCompletionBridge = InternalScriptCompletionBridge(complete)

            // Completion is signalled through UnityClientInternal. The data bridge is bound under
            // the callback's namespace, so both names must differ.
            context.getBindings("js").putMember("UnityClientInternal", scriptCompletionBridge)
            context.getBindings("js").putMember(namespace, bridge)
            context.getBindings("js").putMember("TimeoutFunction", TimeoutFunction(context))
            context.eval("js", "var setTimeout = (fn, delay) => TimeoutFunction.setTimeout(fn, delay || 0);")

            // Held while the script runs, so a setTimeout callback cannot enter the context then.
            synchronized(context) { context.eval("js", job.script) }
        } catch (e: Exception) {
            // Resumes only if the caller is still active, so a cancelled caller is not resumed.
            if (job.continuation.context.isActive) {
                job.continuation.resume(
                    ScriptResult.fromError(
                        e.message ?: "Unknown GraalVM error"
                    )
                )
            }
            // Runs even when the continuation was not resumed, so completion is reported on every
            // error path.
            complete()
        }
    }
}
