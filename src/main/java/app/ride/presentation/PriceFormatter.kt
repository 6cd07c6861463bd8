/*
 * Builds a ride's price label from a list of prices, split into pass and non-pass sums by wallet
 * category. The pass sum becomes a pluralised rides text and the non-pass sum an icon span. When
 * both parts appear they are joined with " + ".
 */
package app.ride.presentation

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import util.ResourceManager
import util.SpanFormatter
import util.passIconSpan
import ru.lorririx.volga.model.Price
import ru.lorririx.volga.model.WalletType
import ru.datapax.yaroslavl.R

class PriceFormatter(
        private val resourceProvider: ResourceManager
) {
    fun sumNonPassAmounts(prices: List<Price>) = prices.filter { WalletType.isPass(it.walletCategoryId).not() }.sumAmounts()
    fun sumPassAmounts(prices: List<Price>) = prices.filter { WalletType.isPass(it.walletCategoryId) }.sumAmounts()

    private fun buildPriceSpans(prices: List<Price>): MutableList<Spannable> {
        val nonPassAmount = sumNonPassAmounts(prices)
        val passAmount = sumPassAmounts(prices)
        val priceSpan = if (passAmount.hasPositiveAmount()) {
            resourceProvider.getQuantityString(R.plurals.ride, passAmount)
                    .let { SpanFormatter.format(it, passAmount.toString()) }
        } else null
        // The icon shows when there is a non-pass amount or when the pass sum is zero. For
        // example, non-pass 0 and pass 0 gives only the icon, while non-pass 0 and pass 2 gives
        // only the rides text.
        val iconSpan = if (nonPassAmount.shouldShowPassIcon(passAmount)) {
            passIconSpan(nonPassAmount)
        } else null
        return listOfNotNull(priceSpan, iconSpan).toMutableList().also {
            // The separator is inserted only between two parts. For example, pass 2 and non-pass
            // 30 give the rides text, " + ", then the icon.
            if (it.size == 2) it.add(1, SpannableString(" + "))
        }
    }

    /**
     * For non-negative amounts a non-empty list always yields at least one part, because the icon
     * shows whenever the pass sum is zero.
     */
    fun format(prices: List<Price>): Spannable = when {
        prices.isNotEmpty() -> {
            val spans = buildPriceSpans(prices)
            SpannableString(TextUtils.concat(*spans.toTypedArray()))
        }
        else -> SpannableString("")
    }

    private fun Int.hasPositiveAmount() = this > 0
    private fun Int.shouldShowPassIcon(passAmount: Int) = this > 0 || passAmount == 0
    private fun List<Price>.sumAmounts() = this.sumBy { it.amount }

}
