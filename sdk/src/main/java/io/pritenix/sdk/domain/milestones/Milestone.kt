/*
 * Contract for tracking progress against target values, reporting each reached target through
 * stateUpdate and listeners.
 */
package io.pritenix.sdk.domain.milestones

import kotlinx.coroutines.flow.StateFlow

interface Milestone {
    val stateUpdate: StateFlow<Int>

    fun setTarget(target: List<Int>)
    fun updateProgress(progress: Long, duration: Long)
    fun reset()
    fun addMilestone(listener: MilestoneListener)
    fun removeMilestone(listener: MilestoneListener)
}
