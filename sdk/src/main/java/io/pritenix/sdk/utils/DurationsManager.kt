/*
 * Holds one process-wide engagement duration that stays null until assigned.
 */
package io.pritenix.sdk.utils

object DurationsManager {
    var engagementDuration: Long? = null
}
