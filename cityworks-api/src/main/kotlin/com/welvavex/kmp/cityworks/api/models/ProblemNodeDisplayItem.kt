/*
 * Models one display-tree node; its children list holds nested items of the same type, forming a
 * recursive tree.
 */
package com.welvavex.kmp.cityworks.api.models

data class ProblemNodeDisplayItem(
    val nodeName: String,
    val nodeSid: Int,
    val parentSid: Int,
    val uid: String,
    val nodeTextType: TreeNodeTextType,
    val nodeType: TreeNodeType,
    val children: List<ProblemNodeDisplayItem>
)
