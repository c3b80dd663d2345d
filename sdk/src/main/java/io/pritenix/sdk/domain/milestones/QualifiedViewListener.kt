package io.pritenix.sdk.domain.milestones

/**
 * Told of each qualified view threshold, in seconds, that is reached.
 */
interface QualifiedViewListener {
    fun onQualifiedView(qualifiedView: Int)
}
