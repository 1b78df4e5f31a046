package ru.rustore.sdk.pay.internal.presentation.model

/** A failure whose message is meant to be shown to the user as it is. */
internal class PresentationException(message: String) : RuntimeException(message)
