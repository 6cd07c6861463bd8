/*
 * Defines every navigation destination as one sealed hierarchy. Each destination carries either a
 * target class with a prebuilt extras Bundle, or a ready Intent, along with clear-task and
 * animation flags. Each variant builds its extras in its own constructor by calling the target's
 * createArgs, and no writeToParcel writes these base fields. Instead each writes its constructor
 * arguments, and its CREATOR rebuilds the screen by calling that constructor again, which
 * recomputes extras. Argument-free destinations are Kotlin objects with an @JvmField CREATOR,
 * while argument-carrying ones are classes whose companion is named CREATOR. Nullable payloads are
 * preceded by a 1/0 presence int, and nested screens go through writeParcelable so their class
 * name travels with them.
 */
package app.screens

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.authcode.AuthCodeFragment
import app.external.ExternalTarget
import app.main.screen.MainFragment
import mapscreen.MapsFragment
import app.payment.PaymentFragment
import app.routes.SearchPathResults
import search.SearchPoint
import app.settings.SettingsFragment
import app.transit.StationViewData
import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.Card
import ru.lorririx.volga.model.MapAreaCords
import ru.lorririx.volga.model.NewsItem
import ru.lorririx.volga.model.auth.AuthResponse
import ru.lorririx.volga.ui.auth.AuthActivity
import ru.lorririx.volga.ui.blind.route.BlindRouteActivity
import ru.lorririx.volga.ui.blind.routeslist.BlindRoutesListActivity
import ru.lorririx.volga.ui.blind.schedule.BlindScheduleActivity
import ru.lorririx.volga.ui.cards.add.AddCardActivity
import ru.lorririx.volga.ui.cards.choose.ChooseCardActivity
import ru.lorririx.volga.ui.cards.operations.CardOperationsActivity
import ru.lorririx.volga.ui.cards.replenish.CardReplenishCashActivity
import ru.lorririx.volga.ui.cards.replenish.CardReplenishPassActivity
import ru.lorririx.volga.ui.error.ErrorPaymentActivity
import ru.lorririx.volga.ui.history.HistoryActivity
import ru.lorririx.volga.ui.history.HistoryFragment
import ru.lorririx.volga.ui.maps.MapsActivity
import ru.lorririx.volga.ui.menu.MenuActivity
import ru.lorririx.volga.ui.menu.MenuFragment
import ru.lorririx.volga.ui.news.NewsActivity
import ru.lorririx.volga.ui.news.NewsItemActivity
import ru.lorririx.volga.ui.operations.OperationsActivity
import ru.lorririx.volga.ui.operations.card.MobileCardOperationsActivity
import ru.lorririx.volga.ui.replenish.cash.ReplenishCashActivity
import ru.lorririx.volga.ui.replenish.pass.ReplenishPassActivity
import ru.lorririx.volga.ui.ride.RideActivity
import ru.lorririx.volga.ui.root.RootActivity
import ru.lorririx.volga.ui.scan.ScanActivity
import ru.lorririx.volga.ui.school.SchoolPassActivity
import ru.lorririx.volga.ui.searchroute.SearchRouteActivity
import ru.lorririx.volga.ui.searchroute.stations.SearchItemActivity
import ru.lorririx.volga.ui.settings.DevSettingsActivity
import ru.lorririx.volga.ui.settings.SettingsActivity
import ru.lorririx.volga.ui.splash.SplashActivity
import ru.lorririx.volga.ui.station.StationsActivity
import ru.lorririx.volga.ui.subscription.SubscriptionActivity
import ru.lorririx.volga.ui.tariffs.TariffsActivity
import ru.lorririx.volga.ui.tutorial.TutorialActivity
import ru.lorririx.volga.ui.tutorial.intro.TutorialIntroActivity
import ru.lorririx.volga.ui.webview.WebViewActivity

/**
 * Navigation target: either a screen class with its extras or a ready-made intent.
 * Singleton screens write a single 1 marker to the parcel and are restored as the same instance.
 */
sealed class Screen<T>(
    val activityClass: Class<T>? = null,
    val extras: Bundle? = null,
    private val clearTask: Boolean = false,
    private val animated: Boolean = false,
    open val intent: Intent? = null
) : Parcelable {
    /**
     * Returns the animated flag fixed at construction. In this hierarchy only SplashScreen passes
     * true, so every other screen answers false.
     */
    fun isAnimated() = animated

    /**
     * Returns the clearTask flag, which only RootScreen sets to true here. Since no writeToParcel
     * stores it, a restored screen gets it back only through its constructor.
     */
    fun isClearTask() = clearTask

    /**
     * Singleton with no extras, and the one screen built with animated = true.
     */
    object SplashScreen : Screen<SplashActivity>(
        activityClass = SplashActivity::class.java,
        animated = true
    ) {
        @JvmField
        val CREATOR: Parcelable.Creator<SplashScreen?> =
            object : Parcelable.Creator<SplashScreen?> {
                override fun createFromParcel(source: Parcel): SplashScreen? {
                    // Reads the one int that writeToParcel stores. Any non-zero value yields the
                    // shared instance and 0 yields null, so the restored value is the very same
                    // object, not a copy.
                    return if (source.readInt() != 0) SplashScreen
                    else null
                }

                // Required by the Creator contract for typed arrays; every slot starts null.
                override fun newArray(size: Int): Array<SplashScreen?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * 0 declares that the parcel holds no file descriptors; every screen here returns the
         * same.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Carries an optional screen to return to. previous feeds AuthActivity.createArgs and is also
     * parceled on its own, so restoring rebuilds the extras from the parceled previous.
     */
    class AuthScreen(private val previous: Screen<*>? = null) :
        Screen<AuthActivity>(activityClass = AuthActivity::class.java, extras = AuthActivity.createArgs(previous)) {
        /**
         * A companion object named CREATOR compiles to a static CREATOR field on AuthScreen, the
         * field Parcel looks up. Every class-based screen below uses the same pattern.
         */
        companion object CREATOR : Parcelable.Creator<AuthScreen> {
            override fun createFromParcel(parcel: Parcel): AuthScreen {
                // readParcelable first reads the class name that writeParcelable stored and
                // resolves it with this class loader. That lets previous be any Screen subclass,
                // even another AuthScreen, and a null previous comes back as null.
                return AuthScreen(parcel.readParcelable(AuthScreen::class.java.classLoader))
            }

            override fun newArray(size: Int): Array<AuthScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // writeParcelable puts the concrete class name before the content, so the reader can
            // choose the right CREATOR. Example: previous = MenuScreen writes MenuScreen's class
            // name, then the int 1, and reading returns the MenuScreen singleton.
            dest.writeParcelable(previous, flags)
        }
    }

    /**
     * Targets AuthCodeFragment with the phone and auth response as extras. Both fields are
     * non-null, so the parcel has no presence flags.
     */
    class ConfirmPhoneScreen(private val phone: String, private val authResponse: AuthResponse) :
        Screen<AuthCodeFragment>(activityClass = AuthCodeFragment::class.java, extras = AuthCodeFragment.createArgs(phone, authResponse)) {
        companion object CREATOR : Parcelable.Creator<ConfirmPhoneScreen> {
            override fun createFromParcel(parcel: Parcel): ConfirmPhoneScreen {
                // Reads the string first, then the AuthResponse, mirroring writeToParcel. The !!
                // throws on a null string slot, which writeToParcel never produces because phone
                // is non-null. AuthResponse is read straight through its CREATOR with no class
                // name, matching the direct write.
                return ConfirmPhoneScreen(parcel.readString()!!, AuthResponse.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<ConfirmPhoneScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(phone)
            // Writes the response inline with flags 0 and no class header. The reader is therefore
            // tied to AuthResponse.CREATOR and must read it right after the phone.
            authResponse.writeToParcel(dest, 0)
        }
    }

    /**
     * Same previous-screen scheme as AuthScreen, aimed at RootActivity, and the only screen here
     * with clearTask = true.
     */
    class RootScreen(private val previous: Screen<*>? = null) :
        Screen<RootActivity>(activityClass = RootActivity::class.java, extras = RootActivity.createArgs(previous), clearTask = true) {
        companion object CREATOR : Parcelable.Creator<RootScreen> {
            override fun createFromParcel(parcel: Parcel): RootScreen {
                // Nested screens restore level by level. Example:
                // RootScreen(AuthScreen(RootScreen())) unwinds through three readParcelable calls,
                // the innermost returning a RootScreen whose previous is null.
                return RootScreen(parcel.readParcelable(RootScreen::class.java.classLoader))
            }

            override fun newArray(size: Int): Array<RootScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(previous, flags)
        }
    }

    /**
     * Singleton whose activityClass is MainFragment, with no extras and default flags.
     */
    object ChangePasswordScreen : Screen<MainFragment>(MainFragment::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<ChangePasswordScreen?> =
            object : Parcelable.Creator<ChangePasswordScreen?> {
                override fun createFromParcel(source: Parcel): ChangePasswordScreen? {
                    // Same one-int protocol as the SplashScreen creator: non-zero gives this
                    // instance, 0 gives null.
                    return if (source.readInt() != 0) ChangePasswordScreen
                    else null
                }

                override fun newArray(size: Int): Array<ChangePasswordScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Singleton for MenuFragment, separate from MenuScreen below, which targets MenuActivity.
     */
    object MenuFragmentScreen : Screen<MenuFragment>(MenuFragment::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<MenuFragmentScreen?> =
            object : Parcelable.Creator<MenuFragmentScreen?> {
                override fun createFromParcel(source: Parcel): MenuFragmentScreen? {
                    return if (source.readInt() != 0) MenuFragmentScreen
                    else null
                }

                override fun newArray(size: Int): Array<MenuFragmentScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Singleton for MenuActivity with no extras.
     */
    object MenuScreen : Screen<MenuActivity>(MenuActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<MenuScreen?> =
            object : Parcelable.Creator<MenuScreen?> {
                override fun createFromParcel(source: Parcel): MenuScreen? {
                    return if (source.readInt() != 0) MenuScreen
                    else null
                }

                override fun newArray(size: Int): Array<MenuScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * code is optional, and ScanActivity.createArgs receives it as given, null included.
     */
    class ScanScreen(private val code: String? = null) :
        Screen<ScanActivity>(ScanActivity::class.java, extras = ScanActivity.createArgs(code)) {
        companion object CREATOR : Parcelable.Creator<ScanScreen> {
            override fun createFromParcel(parcel: Parcel): ScanScreen {
                // writeString accepts null and readString returns it, so a ScanScreen built
                // without a code restores with code still null. Strings need no separate presence
                // int.
                return ScanScreen(parcel.readString())
            }

            override fun newArray(size: Int): Array<ScanScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(code)
        }
    }

    /**
     * fromSource is required. The reader's !! relies on writeToParcel always storing a non-null
     * string.
     */
    class RideScreen(private val fromSource: String) : Screen<RideActivity>(activityClass = RideActivity::class.java, extras = RideActivity.createArgs(fromSource)),
        Parcelable {
        companion object CREATOR : Parcelable.Creator<RideScreen> {
            override fun createFromParcel(parcel: Parcel): RideScreen {
                return RideScreen(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RideScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(fromSource)
        }
    }

    /**
     * An object is initialised once, so createArgs(true) runs a single time and every navigation
     * to this screen shares that one Bundle.
     */
    object StationsScreen : Screen<StationsActivity>(StationsActivity::class.java, extras = StationsActivity.createArgs(true)) {
        @JvmField
        val CREATOR: Parcelable.Creator<StationsScreen?> =
            object : Parcelable.Creator<StationsScreen?> {
                override fun createFromParcel(source: Parcel): StationsScreen? {
                    return if (source.readInt() != 0) StationsScreen
                    else null
                }

                override fun newArray(size: Int): Array<StationsScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Same activity as StationsScreen but with createArgs(false). As distinct objects with their
     * own CREATOR, the two stay apart after restore even though they share a target class.
     */
    object StationsSearchScreen : Screen<StationsActivity>(StationsActivity::class.java, extras = StationsActivity.createArgs(false)) {
        @JvmField
        val CREATOR: Parcelable.Creator<StationsSearchScreen?> =
            object : Parcelable.Creator<StationsSearchScreen?> {
                override fun createFromParcel(source: Parcel): StationsSearchScreen? {
                    return if (source.readInt() != 0) StationsSearchScreen
                    else null
                }

                override fun newArray(size: Int): Array<StationsSearchScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * The Long id goes into extras and is parceled as one long. Being primitive, it has no null
     * case.
     */
    class ReplenishCashScreen(private val id: Long) :
        Screen<ReplenishCashActivity>(ReplenishCashActivity::class.java, extras = ReplenishCashActivity.createArgs(id)) {
        companion object CREATOR : Parcelable.Creator<ReplenishCashScreen> {
            override fun createFromParcel(parcel: Parcel): ReplenishCashScreen {
                // Mirrors writeLong in writeToParcel. Example: id 42 writes 42L and restores as
                // ReplenishCashScreen(42).
                return ReplenishCashScreen(parcel.readLong())
            }

            override fun newArray(size: Int): Array<ReplenishCashScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(id)
        }
    }

    /**
     * Takes no id, unlike ReplenishCashScreen, so it is a singleton with no extras.
     */
    object ReplenishPassScreen : Screen<ReplenishPassActivity>(ReplenishPassActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<ReplenishPassScreen?> =
            object : Parcelable.Creator<ReplenishPassScreen?> {
                override fun createFromParcel(source: Parcel): ReplenishPassScreen? {
                    return if (source.readInt() != 0) ReplenishPassScreen
                    else null
                }

                override fun newArray(size: Int): Array<ReplenishPassScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Singleton whose activityClass is MapsFragment, with no extras and default flags.
     */
    object SettingsScreen : Screen<MapsFragment>(MapsFragment::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingsScreen?> =
            object : Parcelable.Creator<SettingsScreen?> {
                override fun createFromParcel(source: Parcel): SettingsScreen? {
                    return if (source.readInt() != 0) SettingsScreen
                    else null
                }

                override fun newArray(size: Int): Array<SettingsScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * MapsActivity with no extras. MapsRouteScreen and MapsPointScreen target the same class but
     * carry route or point arguments.
     */
    object MapsScreen : Screen<MapsActivity>(MapsActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<MapsScreen?> =
            object : Parcelable.Creator<MapsScreen?> {
                override fun createFromParcel(source: Parcel): MapsScreen? {
                    return if (source.readInt() != 0) MapsScreen
                    else null
                }

                override fun newArray(size: Int): Array<MapsScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Singleton for NewsActivity with no extras; NewsItemScreen opens a single item.
     */
    object NewsScreen : Screen<NewsActivity>(NewsActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsScreen?> =
            object : Parcelable.Creator<NewsScreen?> {
                override fun createFromParcel(source: Parcel): NewsScreen? {
                    return if (source.readInt() != 0) NewsScreen
                    else null
                }

                override fun newArray(size: Int): Array<NewsScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Singleton whose activityClass is SettingsFragment. It is separate from the Subscription
     * class at the end, which carries a station.
     */
    object SubscriptionsScreen : Screen<SettingsFragment>(SettingsFragment::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<SubscriptionsScreen?> =
            object : Parcelable.Creator<SubscriptionsScreen?> {
                override fun createFromParcel(source: Parcel): SubscriptionsScreen? {
                    return if (source.readInt() != 0) SubscriptionsScreen
                    else null
                }

                override fun newArray(size: Int): Array<SubscriptionsScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Leaves activityClass and extras null and builds an ACTION_VIEW intent from the parsed url
     * instead, so a navigator must use intent for this screen. Only url is parceled, and the
     * constructor recreates the intent on restore.
     */
    class UrlScreen(private val url: String) : Screen<ExternalTarget>(intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))), Parcelable {
        companion object CREATOR : Parcelable.Creator<UrlScreen> {
            override fun createFromParcel(parcel: Parcel): UrlScreen {
                // The !! relies on url being non-null when written.
                return UrlScreen(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<UrlScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(url)
        }
    }

    /**
     * Passes the whole NewsItem into extras and parcels it inline through NewsItem's own writer
     * and CREATOR.
     */
    class NewsItemScreen(private val item: NewsItem) :
        Screen<NewsItemActivity>(NewsItemActivity::class.java, extras = NewsItemActivity.createArgs(item)) {
        companion object CREATOR : Parcelable.Creator<NewsItemScreen> {
            override fun createFromParcel(parcel: Parcel): NewsItemScreen {
                // Reads the item body directly, with no presence flag or class name, matching the
                // inline write below.
                return NewsItemScreen(NewsItem.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<NewsItemScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes the item inline with flags 0; the reader expects exactly these fields with no
            // header.
            item.writeToParcel(dest, 0)
        }
    }

    /**
     * Singleton for ChooseCardActivity with no extras.
     */
    object ChooseCardScreen : Screen<ChooseCardActivity>(ChooseCardActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<ChooseCardScreen?> =
            object : Parcelable.Creator<ChooseCardScreen?> {
                override fun createFromParcel(source: Parcel): ChooseCardScreen? {
                    return if (source.readInt() != 0) ChooseCardScreen
                    else null
                }

                override fun newArray(size: Int): Array<ChooseCardScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Singleton for AddCardActivity with no extras.
     */
    object AddCardScreen : Screen<AddCardActivity>(AddCardActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<AddCardScreen?> =
            object : Parcelable.Creator<AddCardScreen?> {
                override fun createFromParcel(source: Parcel): AddCardScreen? {
                    return if (source.readInt() != 0) AddCardScreen
                    else null
                }

                override fun newArray(size: Int): Array<AddCardScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Requires a Card, which is passed to createArgs and parceled inline.
     */
    class CardOperationsScreen(private val card: Card) :
        Screen<CardOperationsActivity>(CardOperationsActivity::class.java, extras = CardOperationsActivity.createArgs(card)) {
        companion object CREATOR : Parcelable.Creator<CardOperationsScreen> {
            override fun createFromParcel(parcel: Parcel): CardOperationsScreen {
                // Card.CREATOR reads the fields that card.writeToParcel wrote, with nothing before
                // them.
                return CardOperationsScreen(Card.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<CardOperationsScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            card.writeToParcel(dest, 0)
        }
    }

    /**
     * Keyed by a String card id, whereas ReplenishCashScreen takes a Long id.
     */
    class CardReplenishCashScreen(private val cardId: String) :
        Screen<CardReplenishCashActivity>(CardReplenishCashActivity::class.java, extras = CardReplenishCashActivity.createArgs(cardId)) {
        companion object CREATOR : Parcelable.Creator<CardReplenishCashScreen> {
            override fun createFromParcel(parcel: Parcel): CardReplenishCashScreen {
                // The !! holds because cardId is non-null when written.
                return CardReplenishCashScreen(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<CardReplenishCashScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(cardId)
        }
    }

    /**
     * Same String-id layout as CardReplenishCashScreen, aimed at CardReplenishPassActivity.
     */
    class CardReplenishPassScreen(private val cardId: String) :
        Screen<CardReplenishPassActivity>(CardReplenishPassActivity::class.java, extras = CardReplenishPassActivity.createArgs(cardId)) {
        companion object CREATOR : Parcelable.Creator<CardReplenishPassScreen> {
            override fun createFromParcel(parcel: Parcel): CardReplenishPassScreen {
                return CardReplenishPassScreen(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<CardReplenishPassScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(cardId)
        }
    }

    /**
     * The route results are required and written inline. The reader calls
     * SearchPathResults.CREATOR directly, so nothing in the parcel marks absence.
     */
    class MapsRouteScreen(private val searchPathResults: SearchPathResults) :
        Screen<MapsActivity>(MapsActivity::class.java, extras = MapsActivity.createArgs(searchPathResults)) {
        companion object CREATOR : Parcelable.Creator<MapsRouteScreen> {
            override fun createFromParcel(parcel: Parcel): MapsRouteScreen {
                return MapsRouteScreen(SearchPathResults.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<MapsRouteScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            searchPathResults.writeToParcel(dest, 0)
        }
    }

    /**
     * point may be null. It goes to createPointArgs rather than createArgs, and is parceled behind
     * a presence int.
     */
    class MapsPointScreen(private val point: SearchPoint?) :
        Screen<MapsActivity>(MapsActivity::class.java, extras = MapsActivity.createPointArgs(point)) {
        companion object CREATOR : Parcelable.Creator<MapsPointScreen> {
            override fun createFromParcel(parcel: Parcel): MapsPointScreen {
                // Reads the presence int first, and only then the SearchPoint body. A null point
                // leaves just 0 in the parcel, while a set point leaves 1 followed by its fields.
                // Without the flag the reader would take point data for the flag.
                return MapsPointScreen(if (parcel.readInt() != 0) SearchPoint.CREATOR.createFromParcel(parcel) else null)
            }

            override fun newArray(size: Int): Array<MapsPointScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Smart cast: point is a private val, so after the null check it can be written
            // without ?. or !!.
            if (point != null) {
                dest.writeInt(1)
                point.writeToParcel(dest, 0)
            } else dest.writeInt(0)
        }
    }

    /**
     * Singleton for HistoryActivity, separate from HistoryFragmentScreen below, which targets the
     * fragment.
     */
    object HistoryScreen : Screen<HistoryActivity>(HistoryActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<HistoryScreen?> =
            object : Parcelable.Creator<HistoryScreen?> {
                override fun createFromParcel(source: Parcel): HistoryScreen? {
                    return if (source.readInt() != 0) HistoryScreen
                    else null
                }

                override fun newArray(size: Int): Array<HistoryScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Singleton for HistoryFragment with no extras.
     */
    object HistoryFragmentScreen : Screen<HistoryFragment>(HistoryFragment::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<HistoryFragmentScreen?> =
            object : Parcelable.Creator<HistoryFragmentScreen?> {
                override fun createFromParcel(source: Parcel): HistoryFragmentScreen? {
                    return if (source.readInt() != 0) HistoryFragmentScreen
                    else null
                }

                override fun newArray(size: Int): Array<HistoryFragmentScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * The map bounds are required and go both into extras and, inline, into the parcel.
     */
    class SearchRouteScreen(private val bounds: MapAreaCords) :
        Screen<SearchRouteActivity>(SearchRouteActivity::class.java, extras = SearchRouteActivity.createArgs(bounds)) {
        companion object CREATOR : Parcelable.Creator<SearchRouteScreen> {
            override fun createFromParcel(parcel: Parcel): SearchRouteScreen {
                // Reads MapAreaCords through its CREATOR with no flag, matching the unconditional
                // write.
                return SearchRouteScreen(MapAreaCords.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<SearchRouteScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            bounds.writeToParcel(dest, 0)
        }
    }

    /**
     * Passes 0 as the first createArgs argument, where SearchItemSecondScreen passes 1 and
     * SearchItemMapScreen passes 2. Only point's name reaches the extras (null when point is
     * null), yet the whole point is parceled so the name is recomputed on restore.
     */
    class SearchItemScreen(private val point: SearchPoint?, private val area: MapAreaCords?) :
        Screen<SearchItemActivity>(SearchItemActivity::class.java, extras = SearchItemActivity.createArgs(0, area, point?.name)) {
        companion object CREATOR : Parcelable.Creator<SearchItemScreen> {
            override fun createFromParcel(parcel: Parcel): SearchItemScreen {
                // Kotlin evaluates these arguments left to right, so the first flag/body pair
                // becomes point and the second becomes area, as written. Example: point null and
                // area set gives 0, 1, area fields, which restores (null, area).
                return SearchItemScreen(
                    if (parcel.readInt() != 0) SearchPoint.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) MapAreaCords.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<SearchItemScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Each nullable field gets its own 1/0 flag. point is written before area, and the
            // reader depends on that order.
            if (point != null) {
                dest.writeInt(1)
                point.writeToParcel(dest, 0)
            } else dest.writeInt(0)
            if (area != null) {
                dest.writeInt(1)
                area.writeToParcel(dest, 0)
            } else dest.writeInt(0)
        }
    }

    /**
     * Same fields and parcel layout as SearchItemScreen; only the 1 passed to createArgs differs,
     * and on restore the class name tells the two apart.
     */
    class SearchItemSecondScreen(private val point: SearchPoint?, private val area: MapAreaCords?) :
        Screen<SearchItemActivity>(SearchItemActivity::class.java, extras = SearchItemActivity.createArgs(1, area, point?.name)) {
        companion object CREATOR : Parcelable.Creator<SearchItemSecondScreen> {
            override fun createFromParcel(parcel: Parcel): SearchItemSecondScreen {
                return SearchItemSecondScreen(
                    if (parcel.readInt() != 0) SearchPoint.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) MapAreaCords.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<SearchItemSecondScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (point != null) {
                dest.writeInt(1)
                point.writeToParcel(dest, 0)
            } else dest.writeInt(0)
            if (area != null) {
                dest.writeInt(1)
                area.writeToParcel(dest, 0)
            } else dest.writeInt(0)
        }
    }

    /**
     * Takes only an area and calls the two-argument createArgs with 2, so no name is passed.
     */
    class SearchItemMapScreen(private val area: MapAreaCords?) :
        Screen<SearchItemActivity>(SearchItemActivity::class.java, extras = SearchItemActivity.createArgs(2, area)) {
        companion object CREATOR : Parcelable.Creator<SearchItemMapScreen> {
            override fun createFromParcel(parcel: Parcel): SearchItemMapScreen {
                // A single flag and an optional body; an absent area is written as a lone 0.
                return SearchItemMapScreen(
                    if (parcel.readInt() != 0) MapAreaCords.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<SearchItemMapScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (area != null) {
                dest.writeInt(1)
                area.writeToParcel(dest, 0)
            } else dest.writeInt(0)
        }
    }

    /**
     * The balance is optional and framed by the same presence int as MapsPointScreen.
     */
    class OperationsScreen(private val balance: Balance?) :
        Screen<OperationsActivity>(OperationsActivity::class.java, extras = OperationsActivity.createArgs(balance)) {
        companion object CREATOR : Parcelable.Creator<OperationsScreen> {
            override fun createFromParcel(parcel: Parcel): OperationsScreen {
                // Reads the flag, then the Balance body only when the flag is non-zero.
                return OperationsScreen(
                    if (parcel.readInt() != 0) Balance.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<OperationsScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (balance != null) {
                dest.writeInt(1)
                balance.writeToParcel(dest, 0)
            } else dest.writeInt(0)
        }
    }

    /**
     * Same balance layout as OperationsScreen, aimed at MobileCardOperationsActivity.
     */
    class MobileCardOperationsScreen(private val balance: Balance?) :
        Screen<MobileCardOperationsActivity>(MobileCardOperationsActivity::class.java, extras = MobileCardOperationsActivity.createArgs(balance)) {
        companion object CREATOR : Parcelable.Creator<MobileCardOperationsScreen> {
            override fun createFromParcel(parcel: Parcel): MobileCardOperationsScreen {
                return MobileCardOperationsScreen(
                    if (parcel.readInt() != 0) Balance.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<MobileCardOperationsScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (balance != null) {
                dest.writeInt(1)
                balance.writeToParcel(dest, 0)
            } else dest.writeInt(0)
        }
    }

    /**
     * Singleton for SchoolPassActivity with no extras.
     */
    object SchoolPassScreen : Screen<SchoolPassActivity>(SchoolPassActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<SchoolPassScreen?> =
            object : Parcelable.Creator<SchoolPassScreen?> {
                override fun createFromParcel(source: Parcel): SchoolPassScreen? {
                    return if (source.readInt() != 0) SchoolPassScreen
                    else null
                }

                override fun newArray(size: Int): Array<SchoolPassScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Singleton for SettingsActivity with no extras.
     */
    object SettingsDetailScreen : Screen<SettingsActivity>(SettingsActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingsDetailScreen?> =
            object : Parcelable.Creator<SettingsDetailScreen?> {
                override fun createFromParcel(source: Parcel): SettingsDetailScreen? {
                    return if (source.readInt() != 0) SettingsDetailScreen
                    else null
                }

                override fun newArray(size: Int): Array<SettingsDetailScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Both parameters have defaults, so WebViewScreen() sends a null url and status 0 to
     * createArgs.
     */
    class WebViewScreen(private val url: String? = null, private val status: Int = 0) :
        Screen<WebViewActivity>(WebViewActivity::class.java, extras = WebViewActivity.createArgs(url, status)) {
        companion object CREATOR : Parcelable.Creator<WebViewScreen> {
            override fun createFromParcel(parcel: Parcel): WebViewScreen {
                // readString may return null here, matching a null url, and the Int follows the
                // string as in writeToParcel. Example: WebViewScreen(null, 0) writes a null string
                // then 0, and restores as WebViewScreen(null, 0).
                return WebViewScreen(parcel.readString(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<WebViewScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(url)
            dest.writeInt(status)
        }
    }

    /**
     * Singleton that every WebViewBaseScreen below also passes as failScreen.
     */
    object ErrorPaymentScreen : Screen<ErrorPaymentActivity>(ErrorPaymentActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorPaymentScreen?> =
            object : Parcelable.Creator<ErrorPaymentScreen?> {
                override fun createFromParcel(source: Parcel): ErrorPaymentScreen? {
                    return if (source.readInt() != 0) ErrorPaymentScreen
                    else null
                }

                override fun newArray(size: Int): Array<ErrorPaymentScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Singleton for TariffsActivity with no extras.
     */
    object TariffsScreen : Screen<TariffsActivity>(TariffsActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<TariffsScreen?> =
            object : Parcelable.Creator<TariffsScreen?> {
                override fun createFromParcel(source: Parcel): TariffsScreen? {
                    return if (source.readInt() != 0) TariffsScreen
                    else null
                }

                override fun newArray(size: Int): Array<TariffsScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Singleton for BlindRoutesListActivity with no extras; BlindRouteScreen opens one route from
     * a list.
     */
    object BlindRoutesListScreen : Screen<BlindRoutesListActivity>(BlindRoutesListActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<BlindRoutesListScreen?> =
            object : Parcelable.Creator<BlindRoutesListScreen?> {
                override fun createFromParcel(source: Parcel): BlindRoutesListScreen? {
                    return if (source.readInt() != 0) BlindRoutesListScreen
                    else null
                }

                override fun newArray(size: Int): Array<BlindRoutesListScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Holds a list of route ids and a position. The list is parceled by hand as a count followed
     * by each Long.
     */
    class BlindRouteScreen(private val routesIds: List<Long>, private val position: Int) :
        Screen<BlindRouteActivity>(BlindRouteActivity::class.java, extras = BlindRouteActivity.createArgs(routesIds, position)) {
        companion object CREATOR : Parcelable.Creator<BlindRouteScreen> {
            override fun createFromParcel(parcel: Parcel): BlindRouteScreen {
                // Reads the count that was written first, presizes the list to it, then reads
                // exactly that many Longs before the trailing position int. Example: ids [5, 9]
                // with position 1 are laid out as 2, 5L, 9L, 1, and the loop runs twice before
                // reading 1. An empty list skips the loop.
                var size = parcel.readInt()
                val list = ArrayList<Long>(size)
                while (size != 0) {
                    list.add(parcel.readLong())
                    size--
                }
                return BlindRouteScreen(list, parcel.readInt())
            }

            override fun newArray(size: Int): Array<BlindRouteScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The count must come before the elements, and position after them, or the reader
            // would take an id for the position.
            dest.writeInt(routesIds.size)
            routesIds.forEach {
                dest.writeLong(it)
            }
            dest.writeInt(position)
        }
    }

    /**
     * Requires a StationViewData, which goes to extras and inline into the parcel.
     */
    class BlindScheduleScreen(private val station: StationViewData) :
        Screen<BlindScheduleActivity>(BlindScheduleActivity::class.java, extras = BlindScheduleActivity.createArgs(station)) {
        companion object CREATOR : Parcelable.Creator<BlindScheduleScreen> {
            override fun createFromParcel(parcel: Parcel): BlindScheduleScreen {
                // StationViewData.CREATOR reads the body directly, as the write below has no
                // header.
                return BlindScheduleScreen(StationViewData.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<BlindScheduleScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            station.writeToParcel(dest, 0)
        }
    }

    /**
     * Singleton whose activityClass is PaymentFragment, with no extras.
     */
    object TutorialScreen : Screen<PaymentFragment>(PaymentFragment::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<TutorialScreen?> =
            object : Parcelable.Creator<TutorialScreen?> {
                override fun createFromParcel(source: Parcel): TutorialScreen? {
                    return if (source.readInt() != 0) TutorialScreen
                    else null
                }

                override fun newArray(size: Int): Array<TutorialScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Targets TutorialActivity, passing the skip flag to its createArgs.
     */
    class TutorialIntroScreen(private val skip: Boolean) :
        Screen<TutorialActivity>(TutorialActivity::class.java, extras = TutorialActivity.createArgs(skip)) {
        companion object CREATOR : Parcelable.Creator<TutorialIntroScreen> {
            override fun createFromParcel(parcel: Parcel): TutorialIntroScreen {
                // The Boolean travels as an int. Any non-zero value reads back as true, and
                // writeToParcel uses 1 for true and 0 for false.
                return TutorialIntroScreen(parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<TutorialIntroScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (skip) 1 else 0)
        }
    }

    /**
     * Singleton for TutorialIntroActivity with no extras.
     */
    object TutorialIntroSimpleScreen : Screen<TutorialIntroActivity>(TutorialIntroActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<TutorialIntroSimpleScreen?> =
            object : Parcelable.Creator<TutorialIntroSimpleScreen?> {
                override fun createFromParcel(source: Parcel): TutorialIntroSimpleScreen? {
                    return if (source.readInt() != 0) TutorialIntroSimpleScreen
                    else null
                }

                override fun newArray(size: Int): Array<TutorialIntroSimpleScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Singleton for DevSettingsActivity with no extras.
     */
    object DevSettingsScreen : Screen<DevSettingsActivity>(DevSettingsActivity::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<DevSettingsScreen?> =
            object : Parcelable.Creator<DevSettingsScreen?> {
                override fun createFromParcel(source: Parcel): DevSettingsScreen? {
                    return if (source.readInt() != 0) DevSettingsScreen
                    else null
                }

                override fun newArray(size: Int): Array<DevSettingsScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Wraps a caller-supplied Intent instead of building one; activityClass and extras stay null.
     */
    class IntentScreen(private val intentValue: Intent?) : Screen<ExternalTarget>(intent = intentValue), Parcelable {
        /**
         * Overrides the open base property so reads go straight to intentValue. The base
         * constructor received the same value, so both paths give that Intent.
         */
        override val intent: Intent?
            get() = intentValue

        companion object CREATOR : Parcelable.Creator<IntentScreen> {
            override fun createFromParcel(parcel: Parcel): IntentScreen {
                // Intent is itself Parcelable, so it goes through readParcelable with its class
                // name. An intent written as null comes back as null.
                return IntentScreen(parcel.readParcelable(IntentScreen::class.java.classLoader))
            }

            override fun newArray(size: Int): Array<IntentScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Reads intent through the overridden getter, which returns intentValue.
            dest.writeParcelable(intent, flags)
        }
    }

    /**
     * Singleton whose activityClass is ExternalTarget itself and whose intent is null. UrlScreen
     * and IntentScreen share the ExternalTarget type argument but leave activityClass null.
     */
    object MainScreen : Screen<ExternalTarget>(ExternalTarget::class.java) {
        @JvmField
        val CREATOR: Parcelable.Creator<MainScreen?> =
            object : Parcelable.Creator<MainScreen?> {
                override fun createFromParcel(source: Parcel): MainScreen? {
                    return if (source.readInt() != 0) MainScreen
                    else null
                }

                override fun newArray(size: Int): Array<MainScreen?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /** Web view that opens successScreen on the "success" url and ErrorPaymentScreen on the "fail" url. */
    sealed class WebViewBaseScreen(url: String, successScreen: Screen<*>? = null) :
        Screen<WebViewActivity>(
            activityClass = WebViewActivity::class.java,
            extras = WebViewActivity.createArgs(url, extraSuccessUrl = "success", successScreen = successScreen, extraFailUrl = "fail", failScreen = ErrorPaymentScreen)
        ) {
        /**
         * Passes a fresh RootScreen() with no previous as the success screen. Only url is
         * parceled, so on restore that RootScreen is built anew by the constructor rather than
         * read back.
         */
        class RootWebViewScreen(private val url: String) : WebViewBaseScreen(url, RootScreen()), Parcelable {
            companion object CREATOR : Parcelable.Creator<RootWebViewScreen> {
                override fun createFromParcel(parcel: Parcel): RootWebViewScreen {
                    // The !! relies on url being non-null when written.
                    return RootWebViewScreen(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<RootWebViewScreen?> {
                    return arrayOfNulls(size)
                }
            }

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(url)
            }
        }

        /**
         * Omits successScreen, so createArgs gets null for it while failScreen stays
         * ErrorPaymentScreen.
         */
        class PlainWebViewScreen(private val url: String) : WebViewBaseScreen(url), Parcelable {
            companion object CREATOR : Parcelable.Creator<PlainWebViewScreen> {
                override fun createFromParcel(parcel: Parcel): PlainWebViewScreen {
                    return PlainWebViewScreen(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<PlainWebViewScreen?> {
                    return arrayOfNulls(size)
                }
            }

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(url)
            }
        }

        /**
         * Built exactly like RootWebViewScreen. As a separate class it is its own type in when
         * checks and in parcel class names.
         */
        class RootWebViewAltScreen(private val url: String) : WebViewBaseScreen(url, RootScreen()), Parcelable {
            companion object CREATOR : Parcelable.Creator<RootWebViewAltScreen> {
                override fun createFromParcel(parcel: Parcel): RootWebViewAltScreen {
                    return RootWebViewAltScreen(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<RootWebViewAltScreen?> {
                    return arrayOfNulls(size)
                }
            }

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(url)
            }
        }
    }

    /**
     * The only data class in the hierarchy. equals, hashCode, toString and copy use just stationId
     * and stationName, so two instances with the same station compare equal, while other
     * class-based screens compare by identity. copy() runs the constructor again, so the copy gets
     * its own extras.
     */
    data class Subscription(val stationId: Long, val stationName: String) :
        Screen<SubscriptionActivity>(SubscriptionActivity::class.java, extras = SubscriptionActivity.createArgs(stationId, stationName)), Parcelable {
        companion object CREATOR : Parcelable.Creator<Subscription> {
            override fun createFromParcel(parcel: Parcel): Subscription {
                // Reads the Long, then the String, in the order writeToParcel uses. The !! holds
                // because stationName is non-null.
                return Subscription(parcel.readLong(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Subscription?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(stationId)
            dest.writeString(stationName)
        }
    }
}
