/* Small working replacement for RXTrace, the crash reporter the SDK ships and no registry serves. */
package com.alrebex.trace;

public enum ReportField {
    APP_NAME, APP_VERSION_NAME, APP_VERSION_CODE, BRAND, PHONE_MODEL, DISPLAY, DIRECTION, NETWORK, LANGUAGE,
    TIMEZONE, USER_AGENT, USER_ID, STACK_TRACE, CUSTOM_DATA
}
