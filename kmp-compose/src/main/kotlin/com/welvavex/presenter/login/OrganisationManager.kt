package com.welvavex.presenter.login

import com.welvavex.data.sync.common.SimpleTaskResult
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.global.GlobalDatabase
import com.welvavex.kmp.util.errorLog
import com.welvavex.unity.api.UnityPlatformApi
import com.welvavex.unity.api.model.RemoteOrganisation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.mp.KoinPlatformTools
import tables.Device_Users
import tables.Organisation
import tables.Organisation_SSOConfig
import tables.user.GlobalPreference
import java.io.IOException

internal val storeJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/** The organisations stored in the global database. */
internal object OrganisationStore {
    /** The program's global database, when Koin is running. */
    fun global(): GlobalDatabase? = KoinPlatformTools.defaultContext().getOrNull()?.getOrNull<GlobalDatabase>()

    /** The organisation called [name], or whose description is [name] (the screens show the description). */
    fun find(global: GlobalDatabase, name: String): Organisation? =
        global.organisationQueries.findByName(name).executeAsOneOrNull()
            ?: global.organisationQueries.selectAll().executeAsList().firstOrNull { it.description == name }

    /** The organisation of the current sign-in (the last one looked up or used). */
    fun current(global: GlobalDatabase): Organisation? = global.organisationQueries.selectLastUsed().executeAsOneOrNull()

    /** The platform's whole answer for the organisation, kept in its `sso` column. */
    fun remote(organisation: Organisation): RemoteOrganisation? =
        organisation.sso?.let { runCatching { storeJson.decodeFromString(RemoteOrganisation.serializer(), it) }.getOrNull() }
}

/**
 * Looks organisations up on the platform server, keeps them in the global database, and keeps the
 * history of the names typed on the login screen.
 */
class OrganisationManager : KoinComponent {
    private val global: GlobalDatabase get() = get()

    /** The look-up under way, which [cancelOrganisationSync] stops. */
    @Volatile private var lookup: Deferred<RemoteOrganisation?>? = null

    /**
     * Looks [name] up on the platform server ([UnityApiConfiguration.baseURL]) and stores the answer
     * as the current organisation. Null with [SimpleTaskResult.NOT_FOUND] when the server knows no
     * such organisation.
     */
    suspend fun retrieveOrganisation(name: String): Pair<RemoteOrganisation?, SimpleTaskResult> {
        if (name.isBlank()) return null to SimpleTaskResult.NOT_FOUND
        // The login shows a stored organisation by its description (its organisation step too, after a cancelled
        // single sign-on); the platform server knows it by name.
        val platformName = OrganisationStore.find(global, name)?.name ?: name
        val request = CoroutineScope(Dispatchers.IO).async {
            UnityPlatformApi(UnityApiConfiguration.baseURL).use { it.getOrganisation(platformName) }
        }
        lookup = request
        val remote = try {
            request.await()
        } catch (e: CancellationException) {
            // Stopped by cancelOrganisationSync; a cancelled caller is cancelled as usual.
            currentCoroutineContext().ensureActive()
            return null to SimpleTaskResult.CANCELLED
        } catch (e: IOException) {
            errorLog("Organisation look-up failed", e)
            return null to SimpleTaskResult.NO_CONNECTION
        } catch (e: Exception) {
            errorLog("Organisation look-up failed", e)
            return null to SimpleTaskResult.FAILED
        } ?: return null to SimpleTaskResult.NOT_FOUND
        store(remote, name)
        updateOrgPreference(name)
        return remote to SimpleTaskResult.SUCCESS
    }

    /** Stops the organisation look-up under way; it ends with [SimpleTaskResult.CANCELLED]. */
    fun cancelOrganisationSync() {
        lookup?.cancel()
    }

    private fun store(remote: RemoteOrganisation, typedName: String) {
        val name = remote.name ?: typedName
        global.transaction {
            global.organisationQueries.insertOrReplace(
                Organisation(
                    name = name,
                    description = remote.description ?: name,
                    organisationId = remote.accountId,
                    backend_type = remote.backendType,
                    url = remote.url,
                    sso = storeJson.encodeToString(RemoteOrganisation.serializer(), remote),
                    last_used = System.currentTimeMillis(),
                ),
            )
            global.organisation_SSOConfigQueries.deleteByOrganisation(name)
            remote.ssoConfig.orEmpty().forEach { sso ->
                global.organisation_SSOConfigQueries.insertOrReplace(
                    Organisation_SSOConfig(name, sso.idpId, sso.providerName, sso.authorizeUrl, sso.clientId),
                )
            }
            global.globalPreferenceQueries.insertOrReplace(GlobalPreference(analyticsPreferenceKey(name), remote.analyticsEnabled.toString()))
        }
        if (remote.backendType == com.welvavex.data.BackendType.UNITY_MAINTAIN.name) {
            UnityApiConfiguration.cityworksBaseURL = remote.url.trimEnd('/') + "/"
        }
    }

    /** The single sign-on providers stored for the organisation [orgName] (name or description). */
    fun getSsoConfigs(orgName: String): List<Organisation_SSOConfig> {
        val organisation = OrganisationStore.find(global, orgName) ?: return emptyList()
        return global.organisation_SSOConfigQueries.findByOrganisation(organisation.name).executeAsList()
    }

    /** The organisation names typed before, most recent first. */
    fun getOrganizationsHistory(): List<String> =
        global.globalPreferenceQueries.findByKey(ORG_HISTORY_KEY).executeAsOneOrNull()?.value_
            ?.let { runCatching { storeJson.decodeFromString(historySerializer, it) }.getOrNull() }
            .orEmpty()

    /** Drops [orgName] from the history and returns what is left. */
    fun removeOrganizationFromHistory(orgName: String): List<String> {
        val history = getOrganizationsHistory().filterNot { it.equals(orgName, ignoreCase = true) }
        saveHistory(history)
        return history
    }

    /**
     * Puts the organisation [orgName] (its name or description) first in the history, by its name, once the
     * platform has known it (the login calls this before its look-up).
     */
    fun updateOrgPreference(orgName: String) {
        val name = OrganisationStore.find(global, orgName)?.name
        if (orgName.isBlank() || name == null) return
        saveHistory(listOf(name) + getOrganizationsHistory().filterNot { it.equals(name, ignoreCase = true) })
    }

    private fun saveHistory(history: List<String>) {
        global.globalPreferenceQueries.insertOrReplace(
            GlobalPreference(ORG_HISTORY_KEY, storeJson.encodeToString(historySerializer, history.take(MAX_HISTORY))),
        )
    }

    /** Makes the stored organisation [orgName] (name or description) the current one, the one signed in to; null when none is stored. */
    fun selectOrganization(orgName: String): Organisation? =
        OrganisationStore.find(global, orgName)?.also { global.organisationQueries.updateLastUsed(System.currentTimeMillis(), it.name) }

    /** The user who signed in last on this device. */
    fun getLastLoggedInUser(): Device_Users? = global.device_UsersQueries.selectLastLoggedIn().executeAsOneOrNull()

    /** The current organisation. */
    fun getOrganization(): Organisation? = OrganisationStore.current(global)

    private companion object {
        const val ORG_HISTORY_KEY = "org_name_history"
        const val MAX_HISTORY = 10
        val historySerializer = ListSerializer(String.serializer())
    }
}
