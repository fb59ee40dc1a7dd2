package com.welvavex.shared.resources

/**
 * A size in density-independent pixels. moko-resources has no dimension resource, so
 * `SharedRes.dimensions` holds the sizes themselves and the UI turns [dp] into a Compose `Dp`.
 */
data class DimensionResource(val dp: Float)
