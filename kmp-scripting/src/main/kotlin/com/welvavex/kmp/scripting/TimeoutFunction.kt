package com.welvavex.kmp.scripting

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.graalvm.polyglot.Context
import org.graalvm.polyglot.HostAccess
import org.graalvm.polyglot.Value

class TimeoutFunction(private val context: Context) : TimeoutFunctionInterface {
    @HostAccess.Export
    override fun setTimeout(fn: Value, delay: Long) {
        val executor = Executors.newSingleThreadScheduledExecutor()
        // fn runs on the executor's own thread after delay milliseconds, not on the calling
        // thread. The context is single-threaded, so fn waits on its lock until the script
        // running in it has left it.
        executor.schedule({
            synchronized(context) { fn.execute() }
        }, delay, TimeUnit.MILLISECONDS)
        executor.shutdown()
    }
}
