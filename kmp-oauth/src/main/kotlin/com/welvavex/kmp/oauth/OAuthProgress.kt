/*
 * Broadcasts OAuth events to collectors through a single process-wide shared flow.
 */
package com.welvavex.kmp.oauth

import kotlinx.coroutines.flow.MutableSharedFlow

object OAuthProgress {
  val progressFlow = MutableSharedFlow<OAuthEvents>()

  /**
   * With no replay or buffer, this suspends until every current collector takes the event, and the
   * event is dropped if nobody collects.
   */
  suspend fun emitOAuthEvent(event: OAuthEvents) {
    progressFlow.emit(event)
  }
}
