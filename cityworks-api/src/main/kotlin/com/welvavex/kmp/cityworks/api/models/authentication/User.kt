/*
 * Holds the fields of a user record for kotlinx.serialization to read and write, mapping each
 * capitalised wire key to a camelCase property. Every property is nullable and defaults to null,
 * so a payload missing a key still decodes. All properties are var, so callers can change a
 * decoded instance in place.
 */
package com.welvavex.kmp.cityworks.api.models.authentication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class User(
    @SerialName("ADDomain")
    var aDDomain: String? = null,
    @SerialName("Districts")
    var districts: List<String>? = null,
    @SerialName("DomainId")
    var domainId: Int? = null,
    @SerialName("Domains")
    var domains: List<Domain>? = null,
    @SerialName("EmployeeSid")
    var employeeSid: Int? = null,
    @SerialName("FullName")
    var fullName: String? = null,
    @SerialName("GISRight")
    var gisRight: Int? = null,
    @SerialName("GroupId")
    var groupId: Int? = null,
    @SerialName("GroupIds")
    var groupIds: String? = null,
    @SerialName("Groups")
    var groups: List<Int>? = null,
    @SerialName("IsCwdba")
    var isCwdba: Boolean? = null,
    @SerialName("IsDomainSuperuser")
    var isDomainSuperuser: Boolean? = null,
    @SerialName("IsPAGuestUser")
    var isPAGuestUser: Boolean? = null,
    @SerialName("IsPARegisteredUser")
    var isPARegisteredUser: Boolean? = null,
    @SerialName("IsStoreDomainSuperuser")
    var isStoreDomainSuperuser: Boolean? = null,
    @SerialName("IsWindowsIdentity")
    var isWindowsIdentity: Boolean? = null,
    @SerialName("LoginId")
    var loginId: String? = null,
    @SerialName("LoginName")
    var loginName: String? = null,
    @SerialName("OrgId")
    var orgId: Long? = null,
    @SerialName("RoleId")
    var roleId: String? = null,
    @SerialName("Roles")
    var roles: String? = null,
    @SerialName("StoreDomainId")
    var storeDomainId: Int? = null,
    @SerialName("TableName")
    var tableName: String? = null,
    @SerialName("UniqueName")
    var uniqueName: String? = null,
    @SerialName("UserId")
    var userId: Long? = null,
    @SerialName("UserName")
    var userName: String? = null,
    @SerialName("UserPwd")
    var userPwd: String? = null,
    @SerialName("UserType")
    var userType: String? = null
)
