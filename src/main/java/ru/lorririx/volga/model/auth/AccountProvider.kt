/*
 * A one-method contract; where the account is kept is left to implementations.
 */
package ru.lorririx.volga.model.auth

/**
 * Gives the network layer the signed-in account, or null when nobody is signed in.
 */
interface AccountProvider {
    fun getAccount(): AccountEntity?
}
