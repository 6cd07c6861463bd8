package mappers

import items.BalanceItem
import javax.inject.Inject
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.model.Balance
import util.ResourceManager

/**
 * The balance as its tile shows it: the cash in roubles, the passes by name, and, in mobile-only
 * mode, the card wallet's card.
 */
class BalanceMapper @Inject constructor(private val rm: ResourceManager) {

    fun map(balance: Balance?): BalanceItem = BalanceItem(
        isCard = rm.getBoolean(R.bool.mobile_only_cards_mode),
        cashText = rm.getString(R.string.main_cash_format, (balance?.cashWallet?.amount ?: 0).toDouble()),
        passText = balance?.passWallets?.mapNotNull { it.type?.name }?.joinToString(", ")?.takeIf { it.isNotEmpty() },
        card = balance?.cardWallet?.let { BalanceItem.Card(it.type?.name, R.drawable.ic_card_wallet) }
    )
}
