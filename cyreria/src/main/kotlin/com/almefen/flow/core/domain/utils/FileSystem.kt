package com.almefen.flow.core.domain.utils

/**
 * Access to local files, implemented per platform by the data layer.
 */
interface FileSystem {
    fun exists(path: String): Boolean
}
