/*
 * Lists device kinds, each paired with a lowercase string value.
 */
package io.pritenix.sdk.model

enum class DeviceType(val value: String) {
    TABLET("tablet"),
    MOBILE("mobile")
}
