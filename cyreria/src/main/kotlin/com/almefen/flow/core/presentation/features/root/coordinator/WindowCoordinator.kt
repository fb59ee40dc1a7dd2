/*
 * Turns each CommandFailed event from the event bus into an OpenErrorView effect for the UI and
 * ignores all other events. The collector runs in an IO scope with a SupervisorJob and is started
 * only by Initialize.
 */
package com.almefen.flow.core.presentation.features.root.coordinator

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.events.DomainEvent
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class WindowCoordinator(
  private val eventBus: EventBus,
  errorHandlingFactory: ErrorHandlingFactory,
  contextProvider: CoroutineContextProvider
) {
  private val coroutineScope =
    CoroutineScope(contextProvider.io + SupervisorJob())

  private val errorHandler = errorHandlingFactory.handler()

  /**
   * Has no replay or buffer, so emit waits until all current subscribers have the effect, and an
   * effect sent while nobody collects is lost.
   */
  private val _effect = MutableSharedFlow<WindowEffect>()
  val effect = _effect.asSharedFlow()

  fun onEvent(event: WindowEvent) {
    when (event) {
      WindowEvent.Initialize -> initialize()
    }
  }

  private fun initialize() {
    observeEventBus()
  }

  private fun observeEventBus() {
    coroutineScope.launch(errorHandler) {
      eventBus.events
        .collect {
          if (it is DomainEvent.CommandFailed) {
            _effect.emit(WindowEffect.OpenErrorView)
          }
        }
    }
  }

  fun cleanup() {
    // Stops the collector but keeps the scope usable for another Initialize.
    coroutineScope.coroutineContext.cancelChildren()
  }
}
