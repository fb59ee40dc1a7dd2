/*
 * Holds the details of one project, decoded by kotlinx.serialization from an object whose
 * PascalCase keys are mapped to camelCase properties through SerialName. The three date fields are
 * decoded by DateDeserializer rather than the default LocalDateTime serializer, and the custom
 * sections list is the only optional part.
 */
package com.welvavex.kmp.ebuilder.api.models.project

import com.welvavex.kmp.ebuilder.api.deserializers.DateDeserializer
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowCustomSection
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property except customSections lacks a default, so decoding fails when any of those keys
 * is absent; customSections becomes null whether its key is missing or explicitly null.
 */
@Serializable
data class ProjectDetails(
	@SerialName("AccountID") val accountId: String,
	@SerialName("Address") val address: String,
	@SerialName("AdminOfficePhone") val adminOfficePhone: String,
	@SerialName("CanUploadToRootFolder") val canUploadToRootFolder: Boolean,
	@SerialName("Country") val country: String,
	@SerialName("DateModified") @Serializable(DateDeserializer::class) val dateModified: LocalDateTime,
	@SerialName("Description") val description: String,
	@SerialName("DocumentsRootFolderID") val documentsRootFolderId: String,
	@SerialName("Name") val name: String,
	@SerialName("ProjectAdminFirstName") val projectAdminFirstName: String,
	@SerialName("ProjectAdminLastName") val projectAdminLastName: String,
	@SerialName("ProjectAdminUserID") val projectAdminUserId: String,
	@SerialName("ProjectID") val projectId: String,
	@SerialName("ProjectStartDate") @Serializable(DateDeserializer::class) val projectStartDate: LocalDateTime,
	@SerialName("ProjectStatus") val projectStatus: Int,
	@SerialName("ProjectStatusDisplayName") val projectStatusDisplayName: String,
	@SerialName("ProjectTargetDate") @Serializable(DateDeserializer::class) val projectTargetDate: LocalDateTime,
	@SerialName("RootFolderName") val rootFolderName: String,
	@SerialName("CustomSections") val customSections: List<WorkflowCustomSection>? = null,
)
