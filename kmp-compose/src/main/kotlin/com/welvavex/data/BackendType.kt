package com.welvavex.data

/** The back end an organisation works with: Construct through e-Builder, Maintain through Cityworks. */
enum class BackendType {
    UNITY_CONSTRUCT,
    UNITY_MAINTAIN,
    ;

    companion object {
        /** The type stored in an organisation row (`Organisation.backend_type`); null when unknown. */
        fun fromString(value: String?): BackendType? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
