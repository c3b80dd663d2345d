package io.pritenix.sdk.data.memory

import io.pritenix.sdk.model.PendingFlag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FlagsPersistenceImp :FlagsPersistence{
    private val timeoutJobs = mutableMapOf<PendingFlag, Job>()
    /**
     * CONFIG starts applied, so flagApplied() is true until it is removed or cleared.
     */
    private val flagsApplied: MutableSet<PendingFlag> = mutableSetOf(PendingFlag.CONFIG)

    override suspend fun addFlag(flag :PendingFlag)  {
        // Re-adding a flag already in the set is a no-op, but a soft flag still starts a new
        // timer, which replaces the flag's earlier one.
        flagsApplied.add(flag)
        if (flag.isSoftFlag){
            // soft flags are dropped again after their timeout
            timeoutJobs.put(flag, CoroutineScope(Dispatchers.Main).launch {
                if (!isActive) return@launch
                delay(flag.softFlagTimeout)
                removeFlag(flag)
            })?.cancel()
        }
    }

    override fun removeFlag(flag: PendingFlag) {
        if (flagsApplied.contains(flag)) {
            flagsApplied.remove(flag)
        }
    }

    override fun clearAllFlags() {
        timeoutJobs.values.forEach { it.cancel() }
        flagsApplied.clear()
    }

    override fun getFlags(): List<PendingFlag> {
        return flagsApplied.toList()
    }

    override fun isFlagApplied(flag: PendingFlag): Boolean {
        return flagsApplied.contains(flag)
    }

    override fun flagApplied(): Boolean {
        return flagsApplied.isNotEmpty()
    }
}
