package com.welvavex.kmp.ebuilder.api.models.login

import com.welvavex.kmp.ebuilder.api.deserializers.AuthResponseDeserializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents the response from an authentication API call.
 * This is a sealed interface to represent the two possible success or error states
 * of the login response JSON, which have different structures ([Success] vs [AuthError]).
 *
 * The [AuthResponseDeserializer] handles the runtime determination of which subtype to use.
 */
@Serializable(with = AuthResponseDeserializer::class)
sealed interface AuthResponse {

    /**
     * The success state of the response.
     */
    @Serializable
    data class Success(
        @SerialName("AccountID")
        val accountId: String?,

        @SerialName("AccountName")
        val accountName: String?,

        @SerialName("IsMfaCodeRequired")
        val isMfaRequired: Boolean,

        @SerialName("IsMfaSetupRequired")
        val isMfaSetupRequired: Boolean,

        @SerialName("SecurityToken")
        val securityToken: String,

        @SerialName("OfflineToken")
        val offlineToken: String,

        @SerialName("RefreshToken")
        val refreshToken: String,

        @SerialName("IsSSOLoginRequired")
        val isSsoRequired: Boolean,

        @SerialName("SSOHeader")
        val ssoHeader: String?,

        @SerialName("SSOUrl")
        val ssoUrl: String?,

        @SerialName("SecurityTokenExpirationTimeInterval")
        val securityTokenExpiration: Int,

        @SerialName("UserID")
        val userId: String,

        @SerialName("ThereArePendingAgreements")
        val hasPendingAgreements: Boolean,

        // Optional in the payload; defaults to null when absent.
        @SerialName("jwt")
        val jwt: String? = null
    ) : AuthResponse

    /**
     * Represents the error state of the response.
     */
    @Serializable
    data class AuthError(
        @SerialName("Code")
        val code: Int,

        @SerialName("Detail")
        val detail: String?,

        @SerialName("ErrorText")
        val errorText: String?
    ) : AuthResponse
}
