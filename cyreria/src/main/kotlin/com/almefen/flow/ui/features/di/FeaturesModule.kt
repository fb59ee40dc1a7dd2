/*
 * Registers one shared ComposeBubbleRenderer with Koin and binds it to BubbleRenderer, so
 * injecting BubbleRenderer yields that single instance.
 */
package com.almefen.flow.ui.features.di

import com.almefen.flow.core.presentation.features.bubble.BubbleRenderer
import com.almefen.flow.ui.features.overlay.ComposeBubbleRenderer
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

val featuresModule = module {
    singleOf(::ComposeBubbleRenderer) {
        bind<BubbleRenderer>()
    }
}
