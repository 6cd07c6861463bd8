/*
 * Names an account by id, as the body of the account deletion call.
 */
package ru.lorririx.volga.api.request

data class LoginRequest(val id: Long)
