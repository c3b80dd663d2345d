package io.pritenix.sdk.domain.milestones

/**
 * Told of each milestone target that is reached, and of 0 when the milestones are reset.
 */
interface MilestoneListener {
    fun onMilestone(milestone: Int)
}
