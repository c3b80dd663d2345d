/*
 * Models player states as a closed hierarchy with one branch for content playback and one for ad
 * playback, and ad break boundaries nested under Ad. Each state is a singleton data object whose
 * toString gives only its bare name, so the same name appears in both branches. The shared flags
 * and log() work across branches through type checks.
 */
package io.pritenix.sdk.stateMachine.timeSync.model

sealed class State {
    sealed class Content : State() {
        data object IDLE : Content() {
            override fun toString() = "IDLE"
        }
        data object REQUESTED : Content() {
            override fun toString() = "REQUESTED"
        }
        data object BUFFERING : Content() {
            override fun toString() = "BUFFERING"
        }
        data object PLAYING : Content() {
            override fun toString() = "PLAYING"
        }
        data object STARTED : Content() {
            override fun toString() = "STARTED"
        }
        data object PAUSED : Content() {
            override fun toString() = "PAUSED"
        }
        data object STOPPED : Content() {
            override fun toString() = "STOPPED"
        }
        data object COMPLETED : Content() {
            override fun toString() = "COMPLETED"
        }
        data object SEEKING : Content() {
            override fun toString() = "SEEKING"
        }
        data object ERROR : Content() {
            override fun toString() = "ERROR"
        }
    }

    sealed class Ad : State() {
        data object IDLE : Ad() {
            override fun toString() = "IDLE"
        }
        data object BUFFERING : Ad() {
            override fun toString() = "BUFFERING"
        }
        data object PLAYING : Ad() {
            override fun toString() = "PLAYING"
        }
        data object PAUSED : Ad() {
            override fun toString() = "PAUSED"
        }
        data object STOPPED : Ad() {
            override fun toString() = "STOPPED"
        }
        data object ERROR : Ad() {
            override fun toString() = "ERROR"
        }
        /**
         * Break states are subtypes of Ad, so isAd is true for them, but none of the other flags
         * below match them.
         */
        sealed class Break : Ad() {
            data object STARTED : Ad.Break() {
                override fun toString() = "STARTED"
            }
            data object ENDED : Break() {
                override fun toString() = "ENDED"
            }
        }
        data object COMPLETED : Ad() {
            override fun toString() = "COMPLETED"
        }
        data object SKIPPED : Ad() {
            override fun toString() = "SKIPPED"
        }
        data object SEEKING : Ad() {
            override fun toString() = "SEEKING"
        }
    }

    /**
     * Each flag treats the Content and Ad objects of the same name as one state.
     * Content.REQUESTED, Content.STARTED, Ad.SKIPPED and the Break states match none of these
     * flags.
     */
    val isIdle get(): Boolean = this is Content.IDLE || this is Ad.IDLE
    val isPlaying get(): Boolean = this is Content.PLAYING || this is Ad.PLAYING
    val isPaused get(): Boolean = this is Content.PAUSED || this is Ad.PAUSED
    val isStopped get(): Boolean = this is Content.STOPPED || this is Ad.STOPPED
    val isCompleted get(): Boolean = this is Content.COMPLETED || this is Ad.COMPLETED
    val isError get(): Boolean = this is Content.ERROR || this is Ad.ERROR
    val isSeeking get(): Boolean = this is Content.SEEKING || this is Ad.SEEKING
    val isBuffering get(): Boolean = this is Content.BUFFERING || this is Ad.BUFFERING
    val isAd get(): Boolean = this is Ad

    override fun toString(): String {
        return if (this is Content) "Content.$this" else return "Ad.$this"
    }

    /**
     * Adds the branch prefix that the bare names lack, so Content.PAUSED gives "Content.PAUSED"
     * and Ad.PAUSED gives "Ad.PAUSED". Anything that is not Content gets the Ad prefix, so
     * Ad.Break.STARTED gives "Ad.STARTED".
     */
    fun log(): String = if (this is Content) "Content.$this" else "Ad.$this"

    companion object {
        /**
         * Returns Content.ERROR when isContent is true and Ad.ERROR when it is false.
         */
        fun error(isContent: Boolean): State = if (isContent) Content.ERROR else Ad.ERROR
    }
}
