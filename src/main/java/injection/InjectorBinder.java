/*
 * Stores the given DispatchingAndroidInjector into the App's androidInjector field, replacing
 * whatever that field held.
 */
package injection;

import dagger.android.DispatchingAndroidInjector;

import ru.lorririx.volga.App;

public final class InjectorBinder {

    public static void setDispatchingInjector(App app, DispatchingAndroidInjector<Object> dispatchingInjector) {
        app.androidInjector = dispatchingInjector;
    }
}
