/*
 * Models a problem leaf record for kotlinx.serialization, mapping each PascalCase JSON key to a
 * camelCase Kotlin property through @SerialName. Every property is nullable and defaults to null,
 * so the generated serializer treats each key as optional when decoding.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because each field has a default, a payload holding any subset of these keys decodes without
 * error. The data class gives value equality and copy() for changing single fields. DurationUnit
 * and QAModel nest WorkDurationUnit and QASequenceModel, which must also be serializable for the
 * generated serializer to compile.
 */
@Serializable
data class ProblemLeafBase(
    @SerialName("ApplyToEntity") val applyToEntity: String? = null,
    @SerialName("AutoClose") val autoClose: Boolean? = null,
    @SerialName("Cancel") val cancel: Boolean? = null,
    @SerialName("Comments") val comments: String? = null,
    @SerialName("DateModified") val dateModified: String? = null,
    @SerialName("DefaultProject") val defaultProject: String? = null,
    @SerialName("DefaultProjectSid") val defaultProjectSid: Int? = null,
    @SerialName("Description") val description: String? = null,
    @SerialName("DispatchTo") val dispatchTo: Int? = null,
    @SerialName("DomainId") val domainId: Int? = null,
    @SerialName("Duration") val duration: Double? = null,
    @SerialName("DurationUnit") val durationUnit: WorkDurationUnit? = null,
    @SerialName("Effort") val effort: Double? = null,
    @SerialName("ForPublicSite") val forPublicSite: Boolean? = null,
    @SerialName("OtherSysCode") val otherSysCode: String? = null,
    @SerialName("OtherSysCodeCWId") val otherSysCodeCWId: Int? = null,
    @SerialName("OtherSysDesc1") val otherSysDesc1: String? = null,
    @SerialName("OtherSysDesc2") val otherSysDesc2: String? = null,
    @SerialName("Printer") val printer: String? = null,
    @SerialName("Priority") val priority: String? = null,
    @SerialName("ProbCategory") val probCategory: String? = null,
    @SerialName("ProblemCode") val problemCode: String? = null,
    @SerialName("ProblemSid") val problemSid: Int? = null,
    @SerialName("QAModel") val qaModel: QASequenceModel? = null,
    @SerialName("ReqCustFieldCatId") val reqCustFieldCatId: Int? = null,
    @SerialName("SRPrintTmpt") val srPrintTmpt: String? = null,
    @SerialName("SubmitTo") val submitTo: Int? = null,
)
