package ru.lorririx.volga.exception

/**
 * The server refused the request as unauthorised (HTTP 401): the user must sign in again.
 */
class AuthException(message: String? = null) : RuntimeException(message)
