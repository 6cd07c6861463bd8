/*
 * Carries a push token to send to the server.
 */
package ru.lorririx.volga.api.request

data class PushTokenRequest(val token: String)
