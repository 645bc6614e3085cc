/*
 * Tests the two camera view managers that the app's VisionCameraPackage creates, and the way the
 * frame-renderer view hands out its surface, under Robolectric. Montage supplies the React context
 * and activity, and the managers are cast so that createView and updateState accept plain Views.
 * The first test creates each view and reaches its hybrid object through a view tag and
 * reflection. It then checks recycling, the native state path, and a view that has no holder. The
 * second test drives the SurfaceView's callbacks by hand through a proxy SurfaceHolder and follows
 * which renderer receives the surface as renderers are swapped.
 */
package com.margelo.nitro.camera.views

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.DisplayMetricsHolder
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.StateWrapper
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.margelo.nitro.R
import com.margelo.nitro.camera.HybridFrameRendererSpec
import com.margelo.nitro.camera.HybridFrameSpec
import com.margelo.nitro.camera.VisionCameraPackage
import com.margelo.nitro.camera.`public`.NativeFrameRenderer
import com.margelo.nitro.views.HybridView
import net.selvolix.app.MainApplication
import net.selvolix.app.Montage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSurfaceView
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class VuesHybridesTest {

    private val montage = Montage()
    private val themed = ThemedReactContext(montage.contexte, montage.activite)
    @Suppress("UNCHECKED_CAST")
    private val gestionnaires = MainApplication().paquets.filterIsInstance<VisionCameraPackage>().single()
        .createViewManagers(montage.contexte) as List<ViewManager<View, *>>

    /**
     * Every method of the proxied interface T answers reponse(method name) and ignores its
     * arguments, so it only suits methods whose return type accepts what reponse gives.
     */
    private inline fun <reified T> proxy(crossinline reponse: (String) -> Any?): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, m, _ -> reponse(m.name) } as T

    /** A renderer handed in by the caller, which keeps the calls it gets. */
    class Enregistreur : HybridFrameRendererSpec(), NativeFrameRenderer {
        /**
         * The surfaces received and the string deconnecte, in the order they arrived.
         */
        val appels = mutableListOf<Any>()
        override fun connectSurface(surface: Surface) { appels += surface }
        override fun disconnectSurface() { appels += "deconnecte" }
        override fun renderFrame(frame: HybridFrameSpec) {}
    }

    @Test
    fun lesGestionnairesCreentLaVueEtSuiventLaVueHybride() {
        assertEquals(listOf("PreviewView", "FrameRendererView"), gestionnaires.map { it.name })
        val etat = proxy<StateWrapper> { null }
        // Reached through reflection because the method is not public here; a null result means
        // the manager keeps no view for reuse.
        val recycler = ViewManager::class.java.getDeclaredMethod("prepareToRecycleView", ThemedReactContext::class.java, View::class.java)
            .apply { isAccessible = true }
        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(themed)
        gestionnaires.forEach { gestionnaire ->
            val vue = gestionnaire.createView(1, themed, null, null, null)
            // The holder stored under associated_hybrid_view_tag is asked through reflection for
            // its HybridView, which must wrap this very view.
            val porteur = vue.getTag(R.id.associated_hybrid_view_tag)!!
            val hybride = porteur.javaClass.getDeclaredMethod("getHybridView").invoke(porteur) as HybridView
            assertSame(vue, hybride.view)
            // Neither view can be recycled.
            assertNull(recycler.invoke(gestionnaire, themed, vue))
            // The state goes to the native updater, which only the device has.
            try {
                gestionnaire.updateState(vue, ReactStylesDiffMap(JavaOnlyMap()), etat)
                fail("updateViewProps is native")
            } catch (attendue: UnsatisfiedLinkError) {
            }
            try {
                gestionnaire.updateState(View(themed), ReactStylesDiffMap(JavaOnlyMap()), etat)
                // Catching Error would also catch an UnsatisfiedLinkError, so the message check is
                // what separates a missing holder from the native call.
                fail("a view without its holder")
            } catch (attendue: Error) {
                assertTrue(attendue.message!!.startsWith("Couldn't find view"))
            }
            gestionnaire.onDropViewInstance(vue)
        }
    }

    @Test
    fun leRenduSuitLaSurfaceDeLaVue() {
        val vue = HybridFrameRendererView(themed)
        val surface = Surface(SurfaceTexture(0))
        // A real Surface over a SurfaceTexture is returned from getSurface; every other holder
        // method returns null.
        val porteur = proxy<SurfaceHolder> { if (it == "getSurface") surface else null }
        // The view registers itself as the only callback on its SurfaceView's holder, so calling
        // these callbacks stands in for the system.
        val rappels = Shadow.extract<ShadowSurfaceView>(vue.view as SurfaceView).fakeSurfaceHolder.callbacks
        assertEquals(setOf(vue), rappels)

        val premier = Enregistreur()
        vue.renderer = premier
        // Setting a renderer while no surface exists records nothing; then created and changed
        // each connect the surface and destroyed disconnects it.
        assertEquals(emptyList<Any>(), premier.appels)
        rappels.forEach { it.surfaceCreated(porteur) }
        rappels.forEach { it.surfaceChanged(porteur, 0, 640, 480) }
        rappels.forEach { it.surfaceDestroyed(porteur) }
        assertEquals(listOf(surface, surface, "deconnecte"), premier.appels)

        val second = Enregistreur()
        vue.renderer = second
        // Replacing the renderer disconnects the old one even though the surface is already gone,
        // which takes premier from 3 calls to 4.
        assertEquals("deconnecte", premier.appels.last())
        rappels.forEach { it.surfaceCreated(porteur) }
        assertEquals(listOf<Any>(surface), second.appels)

        // A renderer of another kind is left alone.
        vue.renderer = object : HybridFrameRendererSpec() {
            override fun renderFrame(frame: HybridFrameSpec) {}
        }
        // second is disconnected when it is replaced, and the new renderer is never connected.
        assertEquals(listOf(surface, "deconnecte"), second.appels)
        rappels.forEach { it.surfaceCreated(porteur); it.surfaceDestroyed(porteur) }
        // Later surface events no longer reach premier, which stays at 4 calls.
        assertEquals(4, premier.appels.size)
    }
}
