/*
 * Holds the platform name constant, which Java sees on GetDeviceInfoUseCaseKt.
 */
@file:JvmName("GetDeviceInfoUseCaseKt")

package io.pritenix.sdk.domain.usecases

const val PLATFORM = "Android"
