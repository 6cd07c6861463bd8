package ru.lorririx.volga.model

/**
 * What a push message tells the open screens, through PushEventBus.
 */
sealed class PushEvent {

    /** The balance changed on the server: reload it. */
    object UpdateBalanceEvent : PushEvent()

    /** A data push named this screen. */
    class ScreenEvent(val screen: String) : PushEvent()
}
