/*
 * Checks that SettingsManager keeps its values in the global database across a restart. One
 * factory and manager save values and are then closed, and a second pair over the same folder
 * reads them back. Clearing the trust-store property in between shows that the stored value sets
 * it again on start.
 */
package com.welvavex.presenter.settings

import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.repository.DriverFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import kotlin.test.assertEquals
import kotlin.test.assertNull

class SettingsManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun start(root: String): Pair<DatabaseFactory, SettingsManager> {
        val factory = DatabaseFactory(DriverFactory(root))
        // The manager reads the global database through the first lambda; the second lambda
        // returns null.
        return factory to SettingsManager({ factory.globalDatabase }, { null })
    }

    @Test
    fun settingsAreKeptAcrossARestart() = runBlocking {
        val root = folder.root.absolutePath
        val trustStore = folder.newFile("truststore.jks").absolutePath
        start(root).let { (factory, settings) ->
            settings.saveUseMetricUnits(false)
            settings.setSettingValue(SettingsManager.PK_REGULAR_SYNC_INTERVAL, 900L)
            settings.saveNetworkSslTrustStore(trustStore)
            settings.saveAntennaHeight(2)
            // Saving and then resetting leaves no antenna height, so null is expected after the
            // restart.
            settings.resetAntennaHeight()
            factory.closeAll()
        }
        // Cleared so that the check after the restart can pass only if the restarted manager sets
        // the property from the stored value.
        System.clearProperty(SettingsManager.PK_TRUST_STORE)

        val (factory, settings) = start(root)
        try {
            assertEquals(false, settings.getUseMetricUnits().first())
            assertEquals(900L, settings.getRegularSyncInterval().first())
            assertNull(settings.getAntennaHeight().first())
            // a setting that steers the program is in effect again after the restart
            assertEquals(trustStore, System.getProperty(SettingsManager.PK_TRUST_STORE))
        } finally {
            // Resets the trust-store setting so the path does not carry into later tests.
            settings.saveNetworkSslTrustStore(null)
            factory.closeAll()
        }
    }
}
