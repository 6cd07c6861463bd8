/*
 * Shows the user's mobile balance as one of three panels: a cash and pass panel, a card panel, or
 * an add-wallet prompt. Construction inflates the layout, reads the showInfoLabel attribute,
 * applies elevation and wires each panel's click to one of the public callback properties. The
 * click lambdas read those properties only when tapped, so the host can assign them at any time
 * after construction. setBalance hides every panel, then picks one from the item's isCard flag.
 * Card balances are split further by whether card or pass data exist.
 */
package ru.lorririx.volga.ui.main.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.use
import items.BalanceItem
import util.dp
import util.visible
import util.visibleIf
import ru.datapax.yaroslavl.R

internal class MainMobileView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    var infoListener: (() -> Unit)? = null
    var walletsListener: (() -> Unit)? = null
    var cardWalletListener: (() -> Unit)? = null
    var addWalletListener: (() -> Unit)? = null
    /**
     * Read from the showInfoLabel style attribute during init, defaulting to true. It only affects
     * the info label's visibility, which is decided once at construction.
     */
    private var infoLabelEnabled = true

    init {
        View.inflate(context, R.layout.main_mobile_view, this)
        setBackgroundResource(R.drawable.bg_service_item)
        // Must run before the info label block below, because that block reads infoLabelEnabled.
        readStyledAttributes(attrs, defStyleAttr, defStyleRes)
        applyElevation()
        bindClickListeners()
        with(findViewById<TextView>(R.id.infoLabel)) {
            // The label shows only when the attribute allows it and its string resource is
            // non-empty.
            visible = if (infoLabelEnabled) context.getString(R.string.main_mobile_info_label).isNotEmpty() else false
        }
    }

    private fun applyElevation() {
        // Outline shadow colours exist only from API 28, so newer devices get an 8dp elevation
        // with tinted shadows. Older ones get a plain 4dp elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            elevation = 8.dp(resources).toFloat()
            outlineAmbientShadowColor = ContextCompat.getColor(context, R.color.black_25)
            outlineSpotShadowColor = ContextCompat.getColor(context, R.color.black_25)
        } else {
            elevation = 4.dp(resources).toFloat()
        }
    }

    private fun readStyledAttributes(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        context.obtainStyledAttributes(attrs, R.styleable.MainMobileView, defStyleAttr, defStyleRes)
                .use {
                    with(it) {
                        infoLabelEnabled = getBoolean(R.styleable.MainMobileView_showInfoLabel, true)
                    }
                }
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.infoIcon).setOnClickListener { infoListener?.invoke() }
        findViewById<View>(R.id.balanceLayout).setOnClickListener { walletsListener?.invoke() }
        findViewById<View>(R.id.addWalletsLayout).setOnClickListener { addWalletListener?.invoke() }
        findViewById<View>(R.id.cardWalletLayout).setOnClickListener { cardWalletListener?.invoke() }
    }

    fun setBalance(balance: BalanceItem) {
        // Hiding all three first leaves only the panel chosen below visible, even if an earlier
        // call showed a different one.
        findViewById<View>(R.id.balanceLayout).visible = false
        findViewById<View>(R.id.addWalletsLayout).visible = false
        findViewById<View>(R.id.cardWalletLayout).visible = false

        if (balance.isCard) {
            setCardBalance(balance)
        } else {
            setCashBalance(balance)
        }
    }

    private fun setCardBalance(balance: BalanceItem) {
        // Example: a null card with empty pass text shows the add-wallet prompt. A card without
        // pass text, or pass text without a card, shows the card panel.
        val showAddWallet = balance.card == null && balance.passText.isNullOrEmpty()
        findViewById<View>(R.id.addWalletsLayout).visible = showAddWallet
        findViewById<View>(R.id.cardWalletLayout).visible = !showAddWallet

        if (!showAddWallet) {
            setCardDataFields(balance.card)
            with(findViewById<TextView>(R.id.cardPassValue)) {
                text = balance.passText
            }
            with(findViewById<TextView>(R.id.cardPassLabel)) {
                visibleIf = resources.getBoolean(R.bool.mobile_passes_enable)
            }
        }
    }

    private fun setCashBalance(balance: BalanceItem) {
        findViewById<View>(R.id.balanceLayout).visible = true
        with(findViewById<TextView>(R.id.cashValue)) {
            text = balance.cashText
        }
        with(findViewById<TextView>(R.id.passValue)) {
            text = balance.passText
        }
        with(findViewById<TextView>(R.id.passLabel)) {
            visibleIf = resources.getBoolean(R.bool.mobile_passes_enable)
        }
    }

    private fun setCardDataFields(card: BalanceItem.Card?) {
        with(findViewById<ImageView>(R.id.cardIcon)) {
            visible = card != null
        }

        with(findViewById<ImageView>(R.id.carNumberDots)) {
            // The dots next to the number show only for a non-empty card number. A null card hides
            // them.
            visible = !(card?.number.isNullOrEmpty())
        }
        if (card != null) {
            findViewById<ImageView>(R.id.cardIcon).setImageResource(card.iconRes)
            findViewById<TextView>(R.id.cardNumberLabel).text = card.number
        } else {
            // The card panel can still appear without a card when pass text exists, so the number
            // label shows a placeholder string instead.
            findViewById<TextView>(R.id.cardNumberLabel).text = context.getString(R.string.main_add_card_empty_label)
        }
    }
}
