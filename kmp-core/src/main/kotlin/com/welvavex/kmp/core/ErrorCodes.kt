/*
 * Groups string error codes by the feature that raises them, and each nested class builds its
 * codes by prefixing its private ROOT to a suffix. The codes are compile-time constants that can
 * be passed to BaseResult.error, whose errorCode is a plain String. UNKNOWN holds the same text
 * that BaseResult.error stores when it is given a blank code.
 */
package com.welvavex.kmp.core

/**
 * A class containing the error codes for various errors
 */
class ErrorCodes {

    /**
     * Shared across features and not prefixed by any ROOT.
     */
    companion object {
        const val UNKNOWN = "UNKNOWN"
    }

    class DownloadOfflineMapTask {
        companion object {
            /**
             * Private, so only the composed codes are exposed; for example, INVALID_PARAMETERS
             * becomes "DOWNLOAD_OFFLINE_MAP_TASK_INVALID_PARAMETERS".
             */
            private const val ROOT = "DOWNLOAD_OFFLINE_MAP_TASK"
            /**
             * The stored code is the string value, not the constant's name, so editing the suffix
             * text changes what callers see in errorCode.
             */
            const val CANCELED = "${ROOT}_CANCELLED"
            const val DOWNLOAD_FAILED = "${ROOT}_DOWNLOAD_FAILED"
            const val INVALID_PARAMETERS = "${ROOT}_INVALID_PARAMETERS"
            const val UNABLE_TO_CANCEL = "${ROOT}_UNABLE_TO_CANCEL"
            const val UNABLE_TO_DOWNLOAD_LAYERS = "${ROOT}_UNABLE_TO_DOWNLOAD_LAYERS"
            const val UNABLE_TO_FIND_THE_PORTAL_ITEM = "${ROOT}_UNABLE_TO_FIND_THE_PORTAL_ITEM"
            const val UNABLE_TO_START_DOWNLOAD = "${ROOT}_UNABLE_TO_START_DOWNLOAD"
            const val UNEXPECTED_ERROR_DURING_CANCEL = "${ROOT}_UNEXPECTED_ERROR_DURING_CANCEL"
            const val UNEXPECTED_ERROR_DURING_DOWNLOAD = "${ROOT}_UNEXPECTED_ERROR_DURING_DOWNLOAD"
        }
    }

    class WelvavexMobileManager {
        companion object {
            /**
             * Codes here come out as "WELVAVEX_MOBILE_MANAGER_" plus the suffix, e.g.
             * "WELVAVEX_MOBILE_MANAGER_NOT_INSTALLED".
             */
            private const val ROOT = "WELVAVEX_MOBILE_MANAGER"
            const val FAILED_TO_REGISTER_NO_NETWORK = "${ROOT}_FAILED_TO_REGISTER_NO_NETWORK"
            const val FAILED_TO_REGISTER_UNAUTHORIZED = "${ROOT}_FAILED_TO_REGISTER_UNAUTHORIZED"
            const val FAILED_TO_REGISTER_UNKNOWN = "${ROOT}_FAILED_TO_REGISTER_UNKNOWN"
            const val FAILED_TO_GET_WEBSOCKET_PORT = "${ROOT}_FAILED_TO_GET_WEBSOCKET_PORT"
            const val NOT_INSTALLED = "${ROOT}_NOT_INSTALLED"
        }
    }

    class GISFeatureDetail {
        companion object {
            /**
             * For example, FAILED_NO_NETWORK becomes "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK".
             */
            private const val ROOT = "GIS_FEATURE_DETAIL"
            const val FAILED_TO_QUERY_ATTACHMENTS = "${ROOT}_FAILED_TO_QUERY_ATTACHMENTS"
            const val FAILED_TO_DOWNLOAD_ATTACHMENTS = "${ROOT}_FAILED_TO_DOWNLOAD_ATTACHMENTS"
            const val FAILED_TO_UPDATE_FEATURE = "${ROOT}_FAILED_TO_UPDATE_FEATURE"
            const val FAILED_LICENSE_EXCEPTION = "${ROOT}FAILED_LICENSE_EXCEPTION"
            const val FAILED_NO_NETWORK = "${ROOT}_FAILED_NO_NETWORK"
            const val FAILED_TO_QUERY_FEATURE = "${ROOT}_FAILED_TO_QUERY_FEATURE"
            const val FAILED_TO_CREATE_FEATURE = "${ROOT}_FAILED_TO_CREATE_NEW_FEATURE"
            const val FAILED_TO_CREATE_FEATURE_GEOMETRY_EXCEPTION ="${ROOT}_FAILED_TO_CREATE_FEATURE_GEOMETRY_EXCEPTION"
        }
    }

    class MapLegend {
        companion object {
            /**
             * For example, FAILED_TO_FETCH becomes "MAP_LEGEND_FAILED_TO_FETCH_LAYER_LEGEND".
             */
            private const val ROOT = "MAP_LEGEND"
            const val FAILED_TO_FETCH = "${ROOT}_FAILED_TO_FETCH_LAYER_LEGEND"
            const val FAILED_TO_CREATE_IMAGE = "${ROOT}_TO_CREATE_IMAGE"
        }
    }
}
