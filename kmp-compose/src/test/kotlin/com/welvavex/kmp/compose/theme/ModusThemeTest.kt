/*
 * Checks that ModusTheme chooses its palette from the theme stored through SettingsManager in the
 * global database of a factory over a temporary folder. It also checks that the shown palette
 * changes when the stored setting changes.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.repository.DriverFactory
import com.welvavex.presenter.settings.SettingsManager
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import kotlin.test.assertEquals

class ModusThemeTest {
    @get:Rule
    val compose = createComposeRule()

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun thePaletteFollowsTheStoredThemeSetting() {
        val factory = DatabaseFactory(DriverFactory(folder.root.absolutePath))
        val settings = SettingsManager({ factory.globalDatabase }, { null })
        try {
            settings.saveTheme("DARK")
            var palette: ModusColors? = null
            compose.setContent {
                ModusTheme(settingsManager = settings) { palette = ModusTheme.colors }
            }
            // The palette is captured only when the composition runs, so the test waits for it
            // rather than asserting at once.
            compose.waitUntil(5_000) { palette == darkModusColorPalette }

            // No new setContent follows, so the light palette can only come from the running
            // composition reacting to the saved setting.
            settings.saveTheme("LIGHT")
            compose.waitUntil(5_000) { palette == lightModusColorPalette }
        } finally {
            // The factory's databases are closed even when a wait times out.
            factory.closeAll()
        }
    }

    @Test
    fun theLightThemeDrawsOnTheBackgroundInBlack() {
        assertEquals(Color.Black, lightModusColorPalette.onBackground)
    }
}
