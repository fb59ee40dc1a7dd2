package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onSiblings
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.weather.WEATHER_URL_PROPERTY
import com.welvavex.data.sync.common.SyncState
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.stubs.modelservice.ModelService
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import moe.tlaster.precompose.PreComposeApp
import moe.tlaster.precompose.navigation.rememberNavigator
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import java.net.URI
import kotlin.test.assertTrue

/**
 * The weather fields of a record: a new hydrant inspection (metro-water) has a "Weather" page whose fields show parts
 * of the local weather. On that page of the record screen the weather widget opens the weather sheet; the location
 * search finds a place on the weather service (the stand-in of stubs/model-service, which ProgramRule does not start:
 * this test starts it), and "Update Weather" fills the page's fields with the weather there.
 */
class WeatherJobTest {
    @get:Rule
    val program = ProgramRule()
    private val compose get() = program.compose
    private val weatherService = ModelService()

    @Before
    fun startWeatherService() {
        weatherService.start()
        System.setProperty(WEATHER_URL_PROPERTY, "http://127.0.0.1:${weatherService.port}/")
    }

    @After
    fun stopWeatherService() {
        System.clearProperty(WEATHER_URL_PROPERTY)
        weatherService.stop()
    }

    @Test
    fun aPlacesWeatherFillsTheWeatherFieldsOfANewInspection() {
        program.signIn("metro-water", "planner", "planner")
        compose.waitUntil(60_000) { program.get<SyncState>().syncStatus.value != SyncStatus.INPROGRESS }
        GlobalState.currentApplicationId = "APP-WO"
        val navModel = program.get<CreateDomainItemHelperInterface>().getCreateDomainItemParams("DIT-INSP", null)
        program.show {
            ModusTheme { PreComposeApp { DomainItemScreen.DomainItemContent(isCreate = true, dataString = navModel, navigator = rememberNavigator()) } }
        }

        // The form's pages, once the stored draft's header (its "Local Draft" badge) has moved them down: a click
        // before that lands where the page was. The weather page shows the widget (no position yet, so no temperature).
        await(hasText(text(SharedRes.strings.local_draft)))
        await(hasClickAction() and hasText("Weather (", substring = true)).performClick()
        await(hasTestTag("WeatherWidget")).performClick()

        // The weather sheet: its location field opens the search, which lists the service's places.
        val update = text(SharedRes.strings.update_weather)
        await(hasText(update))
        compose.onNodeWithText(text(SharedRes.strings.weather_location)).onSiblings()
            .filterToOne(hasClickAction() and !hasText(update) and !hasTestTag("closeButton")).performClick()
        await(hasSetTextAction() and hasText(text(SharedRes.strings.weather_enter_city))).performTextInput("Denv")
        await(hasClickAction() and hasText("Denver, CO")).performClick()

        // The place's weather in the sheet, then in the page's fields.
        await(hasText(update))
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Denver, CO").fetchSemanticsNodes().isNotEmpty() }
        val before = currentWeather()
        compose.onNodeWithText(update).performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText(update).fetchSemanticsNodes().isEmpty() }
        val after = currentWeather()
        val shown = listOf(before, after)
        await(hasSetTextAction() and hasText("Denver, CO"))
        assertTrue(shown.any { exists(hasSetTextAction() and hasText(it.value("temperatureC"))) }, "the temperature field")
        assertTrue(shown.any { exists(hasSetTextAction() and hasText(it.value("condition"))) }, "the conditions field")
        // the widget: the temperature in the units of the settings
        val widget = hasTestTag("WeatherWidget")
        assertTrue(shown.any { exists((widget or hasAnyAncestor(widget)) and (hasText(it.value("temperatureC")) or hasText(it.value("temperatureF")))) }, "the widget")
    }

    private fun await(matcher: androidx.compose.ui.test.SemanticsMatcher): SemanticsNodeInteraction {
        compose.waitUntil(20_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodes(matcher).onFirst()
    }

    private fun exists(matcher: androidx.compose.ui.test.SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /** What the weather service says of Denver now (its temperature follows the hour). */
    private fun currentWeather(): JsonObject =
        Json.parseToJsonElement(URI("http://127.0.0.1:${weatherService.port}/weather/current?latitude=39.7392&longitude=-104.9903").toURL().readText()).jsonObject

    private fun JsonObject.value(key: String) = getValue(key).jsonPrimitive.content
}
