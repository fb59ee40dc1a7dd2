package com.welvavex.kmp.scripting

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.graalvm.polyglot.HostAccess
import org.graalvm.polyglot.Value

class TimeoutFunction : TimeoutFunctionInterface {
    @HostAccess.Export
    override fun setTimeout(fn: Value, delay: Long) {
        val executor = Executors.newSingleThreadScheduledExecutor()
        // fn runs on the executor's own thread after delay milliseconds, not on the calling
        // thread.
        executor.schedule({
            fn.execute()
        }, delay, TimeUnit.MILLISECONDS)
        executor.shutdown()
    }
}
