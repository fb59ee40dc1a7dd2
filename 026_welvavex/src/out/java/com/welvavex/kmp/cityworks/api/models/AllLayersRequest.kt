package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 获取地图图层列表接口请求体。
 *
 * @param service 空间数据服务名，可选
 */
@Serializable
data class AllLayersRequest(
    @SerialName("Service") val service: String? = null
)
