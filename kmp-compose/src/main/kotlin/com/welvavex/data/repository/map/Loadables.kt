package com.welvavex.data.repository.map

import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.loadable.Loadable
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume

/** What an ArcGIS future ended with: its [result], or the [error] it failed with. */
data class FutureResult<T>(val result: T?, val error: Throwable? = null) {
    val isSuccess: Boolean get() = error == null
}

/** Waits, without blocking, for the future to finish. */
suspend fun <T> ListenableFuture<T>.sync(): FutureResult<T> {
    suspendCancellableCoroutine { continuation ->
        val listener = Runnable { if (continuation.isActive) continuation.resume(Unit) }
        addDoneListener(listener)
        continuation.invokeOnCancellation { removeDoneListener(listener) }
    }
    return try {
        FutureResult(get())
    } catch (e: ExecutionException) {
        FutureResult(null, e.cause ?: e)
    } catch (e: Exception) {
        FutureResult(null, e)
    }
}

/** Loads [loadable] (a no-op once loaded) and waits, without blocking, until it is loaded or failed. */
suspend fun load(loadable: Loadable?): LoadStatus {
    loadable ?: return LoadStatus.FAILED_TO_LOAD
    if (loadable.loadStatus == LoadStatus.LOADED) return LoadStatus.LOADED
    suspendCancellableCoroutine { continuation ->
        val listener = Runnable { if (continuation.isActive) continuation.resume(Unit) }
        loadable.addDoneLoadingListener(listener)
        continuation.invokeOnCancellation { loadable.removeDoneLoadingListener(listener) }
        loadable.loadAsync()
    }
    return loadable.loadStatus
}

/** Loads this and returns it, loaded or failed (see [Loadable.getLoadError]). */
@JvmName("loadThis")
suspend fun <T : Loadable> T.load(): T {
    load(this as Loadable)
    return this
}
