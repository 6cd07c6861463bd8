package hd

/**
 * One operation row of the wallet: what it was, its signed amount and date as texts.
 */
data class OperationItem(val id: Long, val title: String, val amountText: String, val dateText: String)
