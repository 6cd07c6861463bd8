/*
 * Sets up the application on start. BuildHelper gets the resources first; then the Dagger
 * component is created with this application and its injector is handed to InjectorBinder.
 */
package ru.lorririx.volga

import android.app.Application
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import injection.DaggerAppComponent
import injection.InjectorBinder
import util.BuildHelper

class App : Application(), HasAndroidInjector {

    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    override fun onCreate() {
        super.onCreate()
        BuildHelper.init(resources)
        InjectorBinder.setDispatchingInjector(this, DaggerAppComponent.factory().create(this).androidInjector())
    }

    override fun androidInjector(): AndroidInjector<Any> = androidInjector
}
