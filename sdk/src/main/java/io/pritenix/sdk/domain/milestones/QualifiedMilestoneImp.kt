/*
 * Reports criteria values once raw progress reaches them, through a StateFlow and to the
 * registered listeners; the duration is never used. Each criterion fires once and is then removed,
 * and reset clears them all and reports 0.
 */
package io.pritenix.sdk.domain.milestones

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class QualifiedMilestoneImp : Milestone{

    private val criteria = mutableListOf<Int>()
    private val listeners = mutableSetOf<MilestoneListener>()

    private val _state = MutableStateFlow(0)
    override val stateUpdate: StateFlow<Int>
        get() = _state.asStateFlow()

    override fun setTarget(target: List<Int>) {
        criteria.clear()
        criteria.addAll(target)
    }

    override fun updateProgress(progress: Long, duration: Long) {
        // Zero progress or an empty list does nothing. Example: criteria [10, 30] with progress 12
        // report 10, drop it and keep 30.
        if (progress == 0L || criteria.isEmpty()) return
        val qualified = criteria.filter { it <= progress }
        qualified.forEach { prg ->
            _state.tryEmit(prg)
            listeners.forEach { it.onMilestone(prg) }
            criteria.removeAll(qualified)
        }
    }

    override fun reset() {
        setTarget(emptyList())
        _state.tryEmit(0)
        listeners.forEach { it.onMilestone(0) }
    }

    override fun addMilestone(listener: MilestoneListener) {
        listeners.add(listener)
    }

    override fun removeMilestone(listener: MilestoneListener) {
        listeners.remove(listener)
    }
}
