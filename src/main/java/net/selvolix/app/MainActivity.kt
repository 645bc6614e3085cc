/*
 * An activity built on React Native's activity class that shows the JavaScript component named
 * "Prestataire", through the default delegate, with Fabric on or off as the new-architecture entry
 * point's flag says.
 */
package net.selvolix.app

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate

/** L'écran unique de l'application : il montre le composant principal du code JavaScript. */
class MainActivity : ReactActivity() {

    override fun getMainComponentName(): String = "Prestataire"

    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)
}
