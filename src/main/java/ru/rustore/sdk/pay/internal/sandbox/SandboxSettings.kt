/*
 * Holds whether sandbox mode is on and returns a new Config value carrying that flag on each
 * config() call.
 */
package ru.rustore.sdk.pay.internal.sandbox

internal class SandboxSettings(private val isSandbox: Boolean) {

    fun config() = Config(isSandbox)

    data class Config(val isSandbox: Boolean)
}
