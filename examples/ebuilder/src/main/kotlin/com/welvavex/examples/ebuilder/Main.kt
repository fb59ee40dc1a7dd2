// Example host of EbuilderApi: starts the e-Builder stand-in (stubs/ebuilder) on a free loopback
// port, logs in, lists the projects and submits a new workflow through its steps.
package com.welvavex.examples.ebuilder

import com.welvavex.kmp.core.credentials.CredentialsService
import com.welvavex.kmp.core.credentials.SecureStorage
import com.welvavex.kmp.ebuilder.api.ApiConfiguration
import com.welvavex.kmp.ebuilder.api.EbuilderApi
import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.kmp.ebuilder.api.tryCallApi
import com.welvavex.stubs.ebuilder.EbuilderStub
import kotlinx.coroutines.runBlocking
import java.util.Base64
import kotlin.system.exitProcess

/** The host keeps its secrets in memory here; a desktop host would pass DesktopSecureStorage. */
private class MemoryStorage : SecureStorage {
    private val values = HashMap<String, String?>()
    override fun get(key: String) = values[key]
    override fun set(key: String, value: String?) { values[key] = value }
    override fun remove(key: String) { values.remove(key) }
}

fun main() {
    run()
    // The API's OkHttp clients keep idle non-daemon threads for a minute; the host is done here.
    exitProcess(0)
}

private fun run() = runBlocking {
    val stub = EbuilderStub()
    val port = stub.start(0)
    try {
        val userName = "demo"
        val accountId = "ACC-1"
        val credentials = CredentialsService(MemoryStorage())
        val api = EbuilderApi(ApiConfiguration("http://127.0.0.1:$port/api/"), credentials)

        val basic = "Basic " + Base64.getEncoder().encodeToString("$userName:demo".toByteArray())
        val auth = tryCallApi { api.login.login(basic, userName, accountId) }.body()
        check(auth is AuthResponse.Success) { "Login failed: $auth" }
        credentials.userId = auth.userId
        credentials.accountId = accountId
        credentials.saveTokens(auth.securityToken, auth.refreshToken, auth.offlineToken, auth.jwt ?: "")
        println("Logged in as ${auth.userId} to ${auth.accountName}")

        val projects = tryCallApi { api.project.getProjects(auth.userId, accountId, null, null, null) }.body().orEmpty()
        projects.forEach { println("Project ${it.id}: ${it.name} (${it.statusName})") }
        val project = projects.first()

        val type = tryCallApi { api.workflow.getWorkflowTypes(auth.userId, project.id) }.body()!!.first()
        var details = tryCallApi { api.workflow.startWorkflow(auth.userId, project.id, type.id) }.body()!!
        println("Started ${type.name} ${details.workflowInstanceId} in ${project.name}: ${details.instanceStatus}")
        while (!details.actions.isNullOrEmpty()) {
            val action = details.actions!!.first()
            // Fill every empty field of the main section, then run the step's first action.
            val sections = details.mainSections.map { section ->
                section.copy(values = section.values.map { value ->
                    val label = section.fields?.firstOrNull { it.fieldId == value.fieldId }?.label
                    if (value.value.isNullOrBlank()) value.copy(value = "$label entered at step ${action.actionName}") else value
                })
            }
            val sent = details.copy(mainSections = sections, workflowAction = action.actionId)
            val response = tryCallApi { api.workflow.submitWorkflow(auth.userId, project.id, sent) }
            details = checkNotNull(response.body()) { "Submit failed: ${response.code} ${response.message}" }
            println("${action.actionName} -> ${details.instanceStatus}, next: ${details.actions?.joinToString { it.actionName }}")
        }
    } finally {
        stub.stop()
    }
}
