package com.almefen.flow.core.presentation.coordinator

class DesktopUncaughtExceptionHandler: UncaughtExceptionHandler {

    override fun setUncaughtExceptionHandler(f: (Throwable) -> Unit) {
        // Replaces any earlier default handler process-wide; f gets only the throwable, not the
        // thread.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            f(e)
        }
    }
}
