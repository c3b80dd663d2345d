package io.pritenix.sdk.domain.milestones

import io.pritenix.sdk.model.Event

internal class CloseableMilestoneListener(
    private var buildEvent: ((Int) -> Event?)?,
    private var sender: ((Event) -> Unit)?
) : MilestoneListener, AutoCloseable {

    override fun onMilestone(milestone: Int) {
        // 0 comes from a reset, not a reached target, so no event is sent for it.
        if (milestone == 0) return
        buildEvent?.invoke(milestone)?.let {
            sender?.invoke(it)
        }
    }

    /**
     * Dropping both callbacks turns later onMilestone calls into no-ops and releases what they
     * hold.
     */
    override fun close() {
        buildEvent = null
        sender = null
    }
}
