package io.pritenix.sdk.openmeasurement

/**
 * Vendor name and version carried in the session payload
 * */
data class OmVendor(val name: String, val version: String)
