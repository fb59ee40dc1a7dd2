package com.welvavex.kmp.compose.ui.content.script

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.welvavex.data.GlobalState
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.screens.DomainItemScreen
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.ScriptHelper
import com.welvavex.kmp.compose.ui.content.domainitem.handleDomainItemEvent
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import moe.tlaster.precompose.PreComposeApp
import moe.tlaster.precompose.navigation.rememberNavigator
import moe.tlaster.precompose.stateholder.LocalStateHolder
import moe.tlaster.precompose.stateholder.StateHolder
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals

/**
 * Form scripting as the record screen runs it: the hydrant inspection form of the platform stand-in carries an
 * on-attribute-changed rule and a pre-save rule (JavaScript). Saving the record runs them through the script helper,
 * LazyScriptManager / ScriptManager, the script data builder and kmp-scripting's engine; a validation, a value and
 * an alert come back onto the record's form; the record screen shows the alert and hands its button back.
 */
class FormScriptingJobTest {
    @get:Rule
    val program = ProgramRule()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /** The view models of the test and of the screen it shows, closed when it ends (PreComposeApp keeps the screen's). */
    private val viewModels = StateHolder()
    private var screenShown by mutableStateOf(false)
    @Volatile private var screenComposed = false

    @After
    fun stopCollecting() {
        scope.cancel()
        // the screen leaves first, so that no view model is made again once they are closed
        screenShown = false
        program.compose.waitUntil(5_000) { !screenComposed }
        viewModels.close()
    }

    @Test
    fun theInspectionFormsRulesReachTheForm() {
        program.signIn("metro-water", "planner", "planner")
        GlobalState.currentApplicationId = "APP-WO"
        // A new inspection: the record screen's view model, as DomainItemScreen asks Koin for it.
        val navModel = program.get<CreateDomainItemHelperInterface>().getCreateDomainItemParams("DIT-INSP", null)
        val form = program.koin.get<DomainItemViewModel> { parametersOf(true, null, navModel, null) }
        viewModels.set("form", form)
        scope.launch { form.domainItemUiState.collect {} }
        fun field(name: String): AttributeUiState? = form.domainItemUiState.value.attributes.domainItemAttributes?.get(name)
        fun save() = runBlocking { handleDomainItemEvent(form, DomainItemEvents.OnSaveDomainItemEvent(), { null }, {}) }
        program.compose.waitUntil(20_000) { field("FlowRate") != null }

        // No flow: the rule refuses the value, and the error stands on the field; nothing is saved.
        form.updateField("FlowRate", "0")
        program.compose.waitUntil(5_000) { field("FlowRate")?.value == "0" }
        save()
        program.compose.waitUntil(20_000) { field("FlowRate")?.errorText == "The flow rate must be above 0 l/s" }
        assertNotEquals(true, form.domainItemUiState.value.isDomainItemSaved)

        // A low flow: the rule sets the condition (a code it finds in the form's domains) with a warning, and the
        // record is saved.
        form.updateField("FlowRate", "5")
        program.compose.waitUntil(5_000) { field("FlowRate")?.value == "5" }
        save()
        program.compose.waitUntil(20_000) { form.domainItemUiState.value.isDomainItemSaved == true && field("Condition")?.warningText != null }
        assertEquals("POOR", field("Condition")?.value)
        assertEquals("Low flow: the hydrant is poor (score 5)", field("Condition")?.warningText)
        assertEquals(null, field("FlowRate")?.errorText)

        // A poor hydrant without its flow rate: the pre-save rule alerts the user.
        form.updateField("FlowRate", null)
        program.compose.waitUntil(5_000) { field("FlowRate")?.value == null }
        save()
        val alerts = form.scriptHelper.alertDialogDelegate.dialogState
        program.compose.waitUntil(20_000) { alerts.value != null }
        assertEquals(DialogTag.ALERT_WITH_WARNING, alerts.value?.tag)
        assertEquals("Hydrant inspection", alerts.value?.dialogTitle)
        assertEquals("A poor hydrant needs its flow rate", alerts.value?.textContent)

        // The record screen draws the alert, and its OK reaches the view model, which closes it.
        screenShown = true
        program.show {
            if (screenShown) {
                DisposableEffect(Unit) { screenComposed = true; onDispose { screenComposed = false } }
                ModusTheme {
                    PreComposeApp {
                        CompositionLocalProvider(LocalStateHolder provides viewModels) {
                            DomainItemScreen.DomainItemContent(isCreate = true, dataString = navModel, navigator = rememberNavigator())
                        }
                    }
                }
            }
        }
        program.compose.waitUntil(20_000) { program.compose.onAllNodesWithText("A poor hydrant needs its flow rate").fetchSemanticsNodes().isNotEmpty() }
        program.compose.onNode(hasTestTag("confirmButton") and hasText("OK")).performClick()
        program.compose.waitUntil(5_000) { alerts.value == null }
        program.compose.waitUntil(5_000) { program.compose.onAllNodesWithText("A poor hydrant needs its flow rate").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aRuleThatSetsAListValueStillSetsTheFieldsAfterIt() {
        program.signIn("metro-water", "planner", "planner")
        GlobalState.currentApplicationId = "APP-WO"
        val navModel = program.get<CreateDomainItemHelperInterface>().getCreateDomainItemParams("DIT-INSP", null)
        val form = program.koin.get<DomainItemViewModel> { parametersOf(true, null, navModel, null) }
        viewModels.set("form", form)
        scope.launch { form.domainItemUiState.collect {} }
        fun field(name: String): AttributeUiState? = form.domainItemUiState.value.attributes.domainItemAttributes?.get(name)
        program.compose.waitUntil(20_000) { field("FlowRate") != null }

        // A rule's result whose first value is a list (as a multi-select value comes) and whose second is a number.
        (form.scriptHelper as ScriptHelper).scriptExecutionCallback!!.onScriptSuccess(
            linkedMapOf("WeatherCondition" to JsonArray(listOf(JsonPrimitive("Rain"), JsonPrimitive("Wind"))), "FlowRate" to JsonPrimitive(12))
        )
        program.compose.waitUntil(5_000) { field("FlowRate")?.value?.toString() == "12" }
    }
}
