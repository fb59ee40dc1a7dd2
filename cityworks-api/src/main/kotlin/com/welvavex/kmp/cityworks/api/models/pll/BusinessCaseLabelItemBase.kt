/*
 * Models a label item exchanged as JSON, binding each PascalCase key to a mutable property with
 * @SerialName; items nest through their own Children list.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional: absent keys
 * decode to null, or to an empty list for Children. Because Children holds this same type, one
 * decoded object can carry a tree of any depth.
 */
@Serializable
data class BusinessCaseLabelItemBase(

	@SerialName("BusCaseCode")
	var busCaseCode: String? = null,

	@SerialName("BusCaseId")
	var busCaseId: Long? = null,

	@SerialName("CaseTypeId")
	var caseTypeId: Long? = null,

	@SerialName("Children")
	var children: ArrayList<BusinessCaseLabelItemBase> = arrayListOf(),

	@SerialName("CreatedBy")
	var createdBy: Long? = null,

	@SerialName("ExpiredFlag")
	var expiredFlag: String? = null,

	@SerialName("LabelDescription")
	var labelDescription: String? = null,

	@SerialName("LabelId")
	var labelId: Long? = null,

	@SerialName("LabelImage")
	var labelImage: String? = null,

	@SerialName("LabelImageSize")
	var labelImageSize: Long? = null,

	@SerialName("LabelImageURL")
	var labelImageURL: String? = null,

	@SerialName("LabelText")
	var labelText: String? = null,

	@SerialName("ModifiedBy")
	var modifiedBy: Long? = null,

	@SerialName("OrgId")
	var orgId: Long? = null,

	@SerialName("ParentId")
	var parentId: Long? = null,

	@SerialName("SubTypeId")
	var subTypeId: Long? = null
)
