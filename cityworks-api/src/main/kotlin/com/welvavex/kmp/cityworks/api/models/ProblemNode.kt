/*
 * Holds one problem-tree node as it is read from or written to JSON, with each property mapped to
 * a capitalized key through @SerialName.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing DomainId, NodeSid and ParentSid keys decode as 0, and other missing keys decode as null;
 * only the two node-type properties are var.
 */
@Serializable
data class ProblemNode(
   @SerialName("Cancel") val cancel: Boolean? = null,
   @SerialName("Description") val description: String? = null,
   @SerialName("DomainId") val domainId: Int? = 0,
   @SerialName("NodeName") val nodeName: String? = null,
   @SerialName("NodeSid") val nodeSid: Int? = 0,
   @SerialName("ParentSid") val parentSid: Int? = 0,
   @SerialName("Uid") val uid: String? = null,
   @SerialName("NodeTextType") var nodeTextType: TreeNodeTextType? = null,
   @SerialName("NodeType") var nodeType: TreeNodeType? = null
)
