package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.remember
import androidx.compose.ui.test.onAllNodesWithText
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.MainView
import com.welvavex.kmp.compose.ui.common.LocationStatusStateless
import com.welvavex.kmp.compose.ui.common.LocationStatusViewModel
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.location.tmmv2.TMMClient
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.stubs.tmm.GnssReceiver
import kotlin.test.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test

/**
 * Location: MainView starts kmp-location's tracking and, with the receiver setting on, connects the external
 * receiver (the TMM stand-in on a free port); its fixes reach the location view models, and the location status
 * writes the accuracies in metres or feet as the units setting says.
 */
class LocationJobTest {
    @get:Rule
    val program = ProgramRule()
    private val compose = program.compose
    private val receiver = GnssReceiver(intervalMs = 200)

    @Before
    fun startReceiver() {
        receiver.start()
        System.setProperty("kmpcompose.tmm.host", "127.0.0.1")
        System.setProperty("kmpcompose.tmm.port", receiver.port.toString())
    }

    @After
    fun stopReceiver() {
        runCatching { program.get<TMMClient>().dispose() }
        receiver.stop()
        System.clearProperty("kmpcompose.tmm.host")
        System.clearProperty("kmpcompose.tmm.port")
    }

    @Test
    fun theReceiversPositionReachesTheLocationStatusInTheUnitsOfTheSetting() {
        val settings = program.get<SettingsManagerInterface>()
        settings.saveUseWelvavexMobileManager(true)
        settings.saveUseMetricUnits(true)
        lateinit var status: LocationStatusViewModel
        program.show {
            Column {
                MainView()
                status = remember { program.koin.get() }
                LocationStatusStateless(status.location.value, status.metric.value)
            }
        }

        // The receiver's fix (HDOP 0.8: 0.8 m across, 1.2 m up) as the status bar writes it.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("H:0.8 m").fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("V:1.2 m").fetchSemanticsNodes().isNotEmpty() }
        val position = status.location.value!!.latestPosition!!
        assertEquals(39.7392, position.y, 1e-3)
        assertEquals(-104.9903, position.x, 1e-3)
        assertEquals("External", position.source)
        assertEquals(LocationPermissionState.Granted, program.get<LocationViewModel>().locationPermissionState.value)

        // Imperial units: the same accuracies in feet.
        settings.saveUseMetricUnits(false)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("H:2.62 ft").fetchSemanticsNodes().isNotEmpty() }
    }
}
