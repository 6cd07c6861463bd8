/*
 * Carries the phone and code for the confirm call.
 */
package ru.lorririx.volga.api.request

data class ConfirmRequest(val phone: String, val code: String)
