/*
 * Registers the native authentication and token-storage module with React Native, and adds no view
 * managers.
 */
package net.selvolix.app.empreinte

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class EmpreintePackage : ReactPackage {

    /**
     * Each call builds a fresh module bound to the given context.
     */
    override fun createNativeModules(contexte: ReactApplicationContext): List<NativeModule> =
        listOf(EmpreinteModule(contexte))

    override fun createViewManagers(contexte: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
