/*
 * Test fixture that builds the Robolectric application, a ContexteReactHote and a resumed
 * activity. Its init runs MagasinDeClesAndroid.installer() and resumes the host, so every module
 * made afterwards sees an activity in front. module() builds the app's packages anew on every
 * call, and appeler returns a call's promise after the main looper has drained.
 */
package net.selvolix.app

import android.app.Activity
import android.os.Looper
import com.facebook.react.bridge.NativeModule
import com.facebook.react.shell.MainReactPackage
import hote.ContexteReactHote
import hote.MagasinDeClesAndroid
import hote.PromesseJs
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's modules as MainApplication's packages create them, with an activity in front. */
class Montage {
    val application = RuntimeEnvironment.getApplication()
    val contexte = ContexteReactHote(application)
    val activite: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    init {
        MagasinDeClesAndroid.installer()
        contexte.onHostResume(activite)
    }

    /**
     * single throws when no module, or more than one, is of type T.
     */
    inline fun <reified T : NativeModule> module(): T = MainApplication().paquets
        .filter { it !is MainReactPackage }
        .flatMap { it.createNativeModules(contexte) }
        .filterIsInstance<T>()
        .single()

    fun laisserTourner() = shadowOf(Looper.getMainLooper()).idle()

    /** A call as JavaScript makes it: the promise, once the main thread has run. */
    fun appeler(appel: (PromesseJs) -> Unit): PromesseJs =
        PromesseJs().also { appel(it); laisserTourner() }
}
