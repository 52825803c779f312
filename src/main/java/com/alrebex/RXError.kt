/*
 * Defines an error value that pairs a string code with a message, plus a set of shared prebuilt
 * errors and the code constants behind them. Each public getter returns the same private instance
 * every time it is read. Because RXError is a data class, equality and hashing compare both code
 * and msg. So a freshly built error equals a shared one only when both fields match. A second
 * constructor lets numeric codes and nullable messages enter the same string form.
 */
package com.alrebex

data class RXError(val code: String, val msg: String) {
    companion object {
        /**
         * The ERROR_CODE constants used here are compile-time constants inlined at each use.
         * Referencing them above their declarations therefore works during companion
         * initialization.
         */
        private val emptyAppIdError = RXError(ERROR_CODE_EMPTY_APP_ID, "AppId Empty")
        val EMPTY_APP_ID get() = emptyAppIdError

        private val emptyUnitIdError = RXError(ERROR_CODE_EMPTY_UNIT_ID, "UnitId Empty")
        val EMPTY_UNIT_ID get() = emptyUnitIdError

        private val notInitializedError = RXError(ERROR_CODE_NOT_INITIALIZED, "SDK Not Initialized")
        val NOT_INITIALIZED get() = notInitializedError

        private val initializingError = RXError(ERROR_CODE_INITIALIZING, "SDK is Initializing")
        val INITIALIZING get() = initializingError

        private val parseResponseError = RXError(ERROR_CODE_BAD_INIT_RESPONSE, "Parse Response Error")
        val BAD_INIT_RESPONSE get() = parseResponseError

        private val appIdNotMatchError = RXError(ERROR_CODE_APP_ID_NOT_MATCH, "AppId Not Match")
        val APP_ID_NOT_MATCH get() = appIdNotMatchError

        private val noBidError = RXError(ERROR_CODE_NOT_BID, "No Bid")
        val NOT_BID get() = noBidError

        private val serveError = RXError(ERROR_CODE_SERVE_ERROR, "Serve Error")
        val SERVE_ERROR get() = serveError

        private val adRequestingError = RXError(ERROR_CODE_AD_REQUESTING, "Ad Requesting")
        val AD_REQUESTING get() = adRequestingError

        private val adLoadTimeoutError = RXError(ERROR_CODE_AD_LOAD_TIMEOUT, "Ad Load Timeout")
        val AD_LOAD_TIMEOUT get() = adLoadTimeoutError

        private val adOfferError = RXError(ERROR_CODE_AD_ERROR_OFFER, "Ad Offer Error")
        val AD_ERROR_OFFER get() = adOfferError

        private val videoLoadTimeoutError = RXError(ERROR_CODE_VIDEO_LOAD_TIMEOUT, "Video Load Timeout")
        val VIDEO_LOAD_TIMEOUT get() = videoLoadTimeoutError

        private val exposureNotEnoughError = RXError(ERROR_CODE_AD_LESS_SHOW_LOCATION, "Exposure Not Enough")
        val AD_LESS_SHOW_LOCATION get() = exposureNotEnoughError

        /**
         * This code and 9018 below are written as literals with no matching ERROR_CODE constant,
         * so any comparison against them must use the string itself.
         */
        private val adCacheNullError = RXError("9016", "Ad Cache Null")
        val CACHE_NULL get() = adCacheNullError

        private val interstitialHttpError = RXError("9018", "Interstitial Http Error")
        val INTERSTITIAL_HTTP_ERROR get() = interstitialHttpError

        private val missingAdLibraryError = RXError(ERROR_CODE_MISSING_AD_LIBRARY, "The library of this ad type is missing, please check your implementations")
        val AD_MISSING_AD_LIBRARY get() = missingAdLibraryError

        const val ERROR_CODE_EMPTY_APP_ID = "9001"
        const val ERROR_CODE_EMPTY_UNIT_ID = "9002"
        const val ERROR_CODE_NOT_INITIALIZED = "9003"
        const val ERROR_CODE_INITIALIZING = "9004"
        const val ERROR_CODE_BAD_INIT_RESPONSE = "9005"
        const val ERROR_CODE_APP_ID_NOT_MATCH = "9006"
        const val ERROR_CODE_NOT_BID = "9007"
        const val ERROR_CODE_SERVE_ERROR = "9008"
        const val ERROR_CODE_AD_REQUESTING = "9009"
        const val ERROR_CODE_AD_LOAD_TIMEOUT = "9010"
        const val ERROR_CODE_AD_ERROR_OFFER = "9011"
        const val ERROR_CODE_VIDEO_LOAD_TIMEOUT = "9013"
        const val ERROR_CODE_AD_LESS_SHOW_LOCATION = "9014"
        /**
         * Codes 9012, 9015, 9017 and 9019 have no prebuilt instance in this companion, so an
         * RXError carrying them is built with its own message.
         */
        const val ERROR_CODE_AD_CREATE = "9012"
        const val ERROR_CODE_AD_RENDER = "9015"
        const val ERROR_CODE_VIDEO_PLAY_FAIL = "9017"
        const val ERROR_CODE_INTERSTITIAL_UNKNOWN_ERROR = "9019"
        const val ERROR_CODE_MISSING_AD_LIBRARY = "9020"
    }

    /**
     * Converts the Int with toString and turns a null message into an empty one. For example,
     * RXError(9008, null) gives code "9008" and msg "". It is not equal to SERVE_ERROR, whose msg
     * is "Serve Error".
     */
    constructor(code: Int, msg: String?) : this(code.toString(), msg ?: "")
}
