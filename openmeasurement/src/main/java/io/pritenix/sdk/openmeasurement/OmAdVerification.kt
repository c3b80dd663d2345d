/*
 * Verification script settings; a null javaScriptResource means no verification, and null
 * parameters select the parameterless resource.
 */
package io.pritenix.sdk.openmeasurement

data class OmAdVerification(
    val vendor: String?,
    val javaScriptResource: String?,
    val verificationParameters: String?
)
