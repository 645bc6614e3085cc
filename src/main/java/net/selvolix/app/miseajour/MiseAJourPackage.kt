package net.selvolix.app.miseajour

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Point d'entrée qui branche le module natif de mise à jour au pont React Native.
 */
class MiseAJourPackage : ReactPackage {

    /**
     * Each React context gets its own MiseAJourModule instance.
     */
    override fun createNativeModules(contexte: ReactApplicationContext): List<NativeModule> =
        listOf(MiseAJourModule(contexte))

    /**
     * No native views are provided. Only the module's methods are exposed.
     */
    override fun createViewManagers(contexte: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
