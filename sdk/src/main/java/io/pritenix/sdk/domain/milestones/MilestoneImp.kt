/*
 * Turns progress over a duration into a percentage and reports each target percentage that has
 * been reached, through a StateFlow and to the registered listeners. Targets are used up once they
 * fire, so setTarget must be called again to arm them again. reset clears all targets and reports
 * 0.
 */
package io.pritenix.sdk.domain.milestones

import io.pritenix.sdk.utils.dividedBy

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class MilestoneImp : Milestone{

    private val milestones = mutableListOf<Int>()
    private val listeners = mutableSetOf<MilestoneListener>()

    private val _state = MutableStateFlow(0)
    override val stateUpdate: StateFlow<Int>
        get() = _state.asStateFlow()

    override fun setTarget(target: List<Int>) {
        milestones.clear()
        milestones.addAll(target)
    }

    override fun updateProgress(progress: Long, duration: Long) {
        // A duration of zero or less does nothing, so no percentage is ever computed from it.
        if (duration <= 0) return
        val percentage = (progress * 100).dividedBy(duration)
        // Example: with targets [25, 50, 75] and a percentage of 50, both 25 and 50 fire in list
        // order and are removed, and 75 stays pending.
        val achieved = milestones.filter { it <= percentage.toInt() }
        achieved.forEach { prg ->
            _state.tryEmit(prg)
            listeners.forEach { it.onMilestone(prg) }
            milestones.removeAll(achieved)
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
