/*
 * Contract for tracking which pending flags are applied, with a suspending add and synchronous
 * queries.
 */
package io.pritenix.sdk.data.memory

import io.pritenix.sdk.model.PendingFlag

interface FlagsPersistence {
    suspend fun addFlag(flag :PendingFlag)
    fun removeFlag(flag :PendingFlag)
    fun clearAllFlags()
    fun getFlags() :List<PendingFlag>
    fun isFlagApplied(flag :PendingFlag) : Boolean
    fun flagApplied(): Boolean
}
