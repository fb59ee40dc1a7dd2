package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.presentation.features.dictionary.DictionaryViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DictionaryViewModel takes no dependencies, so scope and parameters are both ignored.
 */
val DictionaryViewModelFactory: Function2<Scope, ParametersHolder, ViewModel> = { _, _ ->
    DictionaryViewModel()
}
