package com.almefen.flow.core.presentation.platform.executor

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.logging.Loggeable
import java.io.File
import kotlinx.coroutines.withContext

/**
 * Handles macOS-specific executable resource located inside the .app bundle.
 */
class MacOSExecutable(
    private val name: String,
    private val coroutineContextProvider: CoroutineContextProvider
) : Loggeable {
    /** The absolute path to the located executable, or `null` if initialization failed. */
    val path: String? = locate()

    /** `true` when the executable was successfully located and ready for use. */
    val isAvailable: Boolean get() = path != null

    /**
     * Runs the executable synchronously.
     *
     * @param args Arguments to pass to the executable.
     * @return [ExecutionResult] with captured stdout and exit code, or an error/skipped result.
     */
    fun execute(vararg args: String): ExecutionResult {
        // A missing executable is reported as a result, never thrown.
        val resolvedPath = path ?: return ExecutionResult.ExecutableNotFound(name).also {
            warn { "$name not found — skipping execution" }
        }
        return try {
            val fullCommand = listOf(resolvedPath) + args.toList()
            debug { "Running: ${fullCommand.joinToString(" ")}" }

            val process = ProcessBuilder(fullCommand)
                .redirectErrorStream(true)
                .start()
            // Reads all output before waitFor so a full pipe cannot stall the child; with stderr
            // merged above, this one stream carries everything.
            val output = process.inputStream.bufferedReader().readText().trim()
            val exitCode = process.waitFor()

            debug { "$name exited $exitCode — output: \"$output\"" }
            // A non-zero exit code still yields Success; callers must inspect exitCode.
            ExecutionResult.Success(stdout = output, exitCode = exitCode)
        } catch (e: Exception) {
            error(e) { "Failed to run $name" }
            ExecutionResult.ProcessError(e)
        }
    }

    /**
     * Coroutine-friendly wrapper around [execute] that runs on the provider's IO context.
     */
    suspend fun executeSuspending(args: Array<String> = emptyArray()): ExecutionResult =
        withContext(coroutineContextProvider.io) { execute(*args) }

    /**
     * Runs once, from the path initializer, so a file added later is never found.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun locate(): String? {
        return try {
            val resourcesPath = System.getProperty("compose.application.resources.dir")
                ?: run {
                    warn { "compose.application.resources.dir not set — cannot locate $name" }
                    // Returns from locate, not just from the run block.
                    return null
                }

            val file = File(resourcesPath, name)
            if (!file.exists()) {
                warn { "$name not found at: ${file.absolutePath}" }
                null
            } else {
                // Marks the file executable; the path is returned whether or not this succeeds.
                file.setExecutable(true)
                info { "$name ready at: ${file.absolutePath}" }
                file.absolutePath
            }
        } catch (e: Exception) {
            error(e) { "Failed to locate $name" }
            null
        }
    }
}
