/*
 * Declares the app's React packages and gives them to a default React host that is only created
 * the first time reactHost is read. onCreate sets up SoLoader with the merged library mapping and
 * then loads the new-architecture entry point. Tests build MainApplication directly, without
 * onCreate, just to read paquets.
 */
package net.selvolix.app

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.margelo.nitro.camera.VisionCameraPackage
import net.selvolix.app.empreinte.EmpreintePackage
import net.selvolix.app.lecturecarte.LectureCartePackage
import net.selvolix.app.miseajour.MiseAJourPackage

/**
 * Point de départ de l'application : donne à React Native ses paquets natifs, puis charge son
 * moteur (nouvelle architecture, Hermes).
 */
class MainApplication : Application(), ReactApplication {

    /** Les paquets de React Native, ceux de l'application, et celui des vues de la caméra. */
    val paquets: List<ReactPackage> = listOf(
        MainReactPackage(),
        EmpreintePackage(),
        LectureCartePackage(),
        MiseAJourPackage(),
        VisionCameraPackage(),
    )

    /**
     * Lazy, so the host is not built until something reads this property; it then takes the list
     * as it stands.
     */
    override val reactHost: ReactHost by lazy {
        getDefaultReactHost(applicationContext, paquets)
    }

    override fun onCreate() {
        super.onCreate()
        // SoLoader is initialised before the entry point is loaded.
        SoLoader.init(this, OpenSourceMergedSoMapping)
        DefaultNewArchitectureEntryPoint.load()
    }
}
