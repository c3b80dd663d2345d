/*
 * Holds the result of a geolocation lookup for an address, decoded from JSON by
 * kotlinx.serialization; every field is nullable and defaults to null, so any key absent from a
 * response decodes as null.
 */
package io.pritenix.sdk.network.geo.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key "as" is mapped to asn through SerialName because `as` is a reserved Kotlin keyword.
 */
@Serializable
data class GeoResponse(

    @SerialName(value = "as")
    var asn : String? = null,
    var asname : String? =  null,
    var city : String? =  null,
    var continent : String? =  null,
    var continentCode : String? =  null,
    var country : String? =  null,
    var countryCode : String? =  null,
    var district : String? =  null,
    var isp : String? =  null,
    var mobile : Boolean? =  null,
    var lat : Double? =  null,
    var lon : Double? =  null,
    var offset : Int? =  null,
    var org : String? =  null,
    var query : String? =  null,
    var region : String? =  null,
    var regionName : String? =  null,
    var status : String? =  null,
    var timezone : String? =  null,
    var zip : String? =  null,
)
