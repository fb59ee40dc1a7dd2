package com.welvavex.presenter.login

import com.welvavex.data.BackendType
import tables.Organisation

/** The back end refused the sign-in because the account is locked. */
class AccountLocked(message: String? = null) : Exception(message ?: "The account is locked")

/** The back end refused the sign-in because the user already has a session open elsewhere. */
class ExistingOpenSession(message: String? = null) : Exception(message ?: "The user already has an open session")

/** The organisation asks for single sign-on but its settings are incomplete. */
class InvalidSsoConfiguration(message: String? = null) : Exception(message ?: "The single sign-on settings are not valid")

/** The back end did not accept the identity service's token. */
class ErrorWhileRequestingSsoToken(message: String? = null) : Exception(message ?: "The single sign-on token was not accepted")

/** Wrong user name or password (or MFA code). */
class InvalidCredentials(message: String? = null) : Exception(message ?: "Invalid user name or password")

/** The back end type stored with the organisation. */
val Organisation.backendType: BackendType? get() = BackendType.fromString(backend_type)

/** True for organisations whose back end is Cityworks (Maintain). */
fun isCityworksBackend(organisation: Organisation): Boolean = organisation.backendType == BackendType.UNITY_MAINTAIN

@JvmName("isCityworksBackendOf")
fun Organisation.isCityworksBackend(): Boolean = isCityworksBackend(this)

/** True for organisations whose back end is e-Builder (Construct). */
fun isEbuilderBackend(organisation: Organisation): Boolean = organisation.backendType == BackendType.UNITY_CONSTRUCT

@JvmName("isEbuilderBackendOf")
fun Organisation.isEbuilderBackend(): Boolean = isEbuilderBackend(this)

/** The global preference that records whether an organisation sends usage analytics. */
internal fun analyticsPreferenceKey(organisationName: String) = "analytics_enabled:$organisationName"

/** True when the platform server enabled usage analytics for the organisation. */
fun isAnalyticsEnabled(organisation: Organisation): Boolean =
    OrganisationStore.global()?.globalPreferenceQueries?.findByKey(analyticsPreferenceKey(organisation.name))
        ?.executeAsOneOrNull()?.value_ == "true"

/** The last config sync of a user: when it ran, and the data upgrade it asks for ("", "RECOMMENDED" or "FORCE"). */
data class LastConfigSync(
    val userId: String,
    val timestamp: Long,
    val upgradeRequired: String?,
)

/** A single sign-on provider's settings, as the login screen configures the OAuth flow with them. */
data class OrganisationSsoSettings(
    val idp_id: Long,
    val provider_name: String?,
    val client_id: String?,
    val base_url: String?,
    val oauth2TokenUrl: String?,
    val oauth2AuthorizeUrl: String?,
    val scope: String?,
    val integrationBaseUrl: String?,
)
