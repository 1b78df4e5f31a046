/*
 * Describes the states of a media player as a sealed hierarchy, so a `when` over PlayerState must
 * cover each state. Loading, Ready, Playing, Paused and Stopped carry the media URL and the
 * ExoPlayer in use, while Idle, Released and Error carry no player. Each toString drops the State
 * suffix to keep log output short.
 */
package com.chartboost.sdk.impl

import androidx.media3.exoplayer.ExoPlayer
import java.net.URL

internal sealed class PlayerState {
    /**
     * Null unless a state overrides it, so Idle, Released and Error report no player.
     */
    open val player: ExoPlayer?
        get() = null

    data object IdleState : PlayerState() {
        override fun toString() = "Idle"
    }

    data class LoadingState(val url: URL, override val player: ExoPlayer) : PlayerState() {
        override fun toString() = "Loading(url=$url, player=$player)"
    }

    data class ReadyState(val url: URL, override val player: ExoPlayer) : PlayerState() {
        override fun toString() = "Ready(url=$url, player=$player)"
    }

    data class PlayingState(val url: URL, override val player: ExoPlayer) : PlayerState() {
        override fun toString() = "Playing(url=$url, player=$player)"
    }

    data class PausedState(val url: URL, override val player: ExoPlayer) : PlayerState() {
        override fun toString() = "Paused(url=$url, player=$player)"
    }

    data class StoppedState(val url: URL, override val player: ExoPlayer) : PlayerState() {
        override fun toString() = "Stopped(url=$url, player=$player)"
    }

    data object ReleasedState : PlayerState() {
        override fun toString() = "Released"
    }

    data class ErrorState(val error: Throwable) : PlayerState() {
        override fun toString() = "Error(error=$error)"
    }
}
