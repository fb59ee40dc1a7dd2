package com.welvavex.kmp.ebuilder.api.models.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A data class representing a user's account
 *
 * @param id The identifier of the account
 * @param name The name of the account
 * @param mfaRequired Indicates if multi-factor authentication is required for this account
 * @param mfaSetupRequired Indicates if multi-factor authentication setup is needed for this account
 * @param sessionTimeout The time interval for security token expiration
 * @param hasPendingAgreements Indicates if there are pending agreements for this account
 */
@Serializable
data class Account(
    @SerialName("AccountID") val id: String,
    @SerialName("Name") val name: String,
    @SerialName("IsMfaCodeRequired") val mfaRequired: Boolean,
    @SerialName("IsMfaSetupRequired") val mfaSetupRequired: Boolean,
    @SerialName("SecurityTokenExpirationTimeInterval") val sessionTimeout: Int,
    @SerialName("HasPendingAgreements") val hasPendingAgreements: Boolean,
)
