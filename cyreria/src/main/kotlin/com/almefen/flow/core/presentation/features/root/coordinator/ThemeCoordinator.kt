/*
 * Holds the app's theme mode as a StateFlow for readers to observe. Initialize starts two jobs
 * side by side: one loads the stored mode through the theme use case, and one follows every
 * ChangeTheme event on the event bus. Both jobs run in an IO scope with a SupervisorJob, so one
 * failing child does not cancel the other.
 */
package com.almefen.flow.core.presentation.features.root.coordinator

import com.almefen.flow.core.domain.config.entity.ThemeMode
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.events.DomainEvent
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.theme.GetThemeUseCase
import com.almefen.flow.core.domain.values.onFailure
import com.almefen.flow.core.domain.values.onSuccess
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ThemeCoordinator(
  private val getThemeUseCase: GetThemeUseCase,
  private val eventBus: EventBus,
  errorHandlingFactory: ErrorHandlingFactory,
  contextProvider: CoroutineContextProvider
) {
  private val errorHandler = errorHandlingFactory.handler()

  private val coroutineScope =
    CoroutineScope(contextProvider.io + SupervisorJob())

  /**
   * Null until the load finishes or a ChangeTheme event arrives, so readers must handle the null
   * state.
   */
  private val _theme = MutableStateFlow<ThemeMode?>(null)
  val theme = _theme.asStateFlow()

  /**
   * Each Initialize launches a fresh load and a further bus collector.
   */
  fun onEvent(event: ThemeEvent) {
    when (event) {
      ThemeEvent.Initialize -> initialize()
    }
  }

  private fun initialize() {
    getThemeMode()
    observeEventBus()
  }

  private fun observeEventBus() {
    coroutineScope.launch(errorHandler) {
      eventBus.events
        .filterIsInstance<DomainEvent.ChangeTheme>()
        .collect { _theme.update { _ -> it.mode } }
    }
  }

  private fun getThemeMode() {
    coroutineScope.launch(errorHandler) {
      // On success the stored mode replaces the current value.
      getThemeUseCase()
        .onFailure {
          // Fall back to the system theme when the stored one can't be read
          _theme.update { _ -> ThemeMode.SYSTEM }
        }.onSuccess { resultOfTheme ->
          _theme.update { _ -> resultOfTheme }
        }
    }
  }

  fun cleanup() {
    // Cancels only the running jobs and not the scope's own job, so a later Initialize can still
    // launch new ones.
    coroutineScope.coroutineContext.cancelChildren()
  }
}
