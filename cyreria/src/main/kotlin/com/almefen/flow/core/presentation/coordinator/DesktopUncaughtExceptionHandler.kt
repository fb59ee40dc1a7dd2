package com.almefen.flow.core.presentation.coordinator

class DesktopUncaughtExceptionHandler: UncaughtExceptionHandler {

    override fun setUncaughtExceptionHandler(handler: (Throwable) -> Unit) {
        // Replaces any earlier default handler process-wide; handler gets only the throwable, not the
        // thread.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            handler(e)
        }
    }
}
