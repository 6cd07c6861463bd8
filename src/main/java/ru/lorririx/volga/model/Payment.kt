package ru.lorririx.volga.model

/**
 * One way to pay for a ride: a price taken from a wallet.
 */
data class Payment(val price: Price? = null, val wallet: Wallet? = null)
