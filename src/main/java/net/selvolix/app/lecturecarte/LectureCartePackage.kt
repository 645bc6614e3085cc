/*
 * Registers LectureCarteModule with the React Native bridge as its only native module, and
 * provides no views.
 */
package net.selvolix.app.lecturecarte

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Branche [LectureCarteModule] au pont React Native.
 */
class LectureCartePackage : ReactPackage {

    /**
     * Each call builds a new module bound to the given context.
     */
    override fun createNativeModules(contexte: ReactApplicationContext): List<NativeModule> =
        listOf(LectureCarteModule(contexte))

    /**
     * The empty list means no native screen components.
     */
    override fun createViewManagers(contexte: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
