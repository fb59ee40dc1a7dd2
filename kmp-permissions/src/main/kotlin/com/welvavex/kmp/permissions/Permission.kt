package com.welvavex.kmp.permissions

/**
 * What the program asks the user for.
 */
enum class Permission {
    CAMERA,
    GALLERY,
    STORAGE,
    PHOTO_LIBRARY_ADD,
    LOCATION,
    COARSE_LOCATION,
    RECORD_AUDIO,
    BARCODE,
}
