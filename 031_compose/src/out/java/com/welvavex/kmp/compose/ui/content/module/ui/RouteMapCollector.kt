/*
 * Collector adapter used by RouteFlow that forwards each entry's route string downstream, passing
 * null through unchanged.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import kotlinx.coroutines.flow.FlowCollector

import moe.tlaster.precompose.navigation.BackStackEntry

class RouteMapCollector(private val collector: FlowCollector<String?>) :
    FlowCollector<BackStackEntry?> {

    override suspend fun emit(value: BackStackEntry?) =
        collector.emit(value?.route?.route)

}
