// Stand-in for the JavaScript side of React Native, which can't run on a JVM: a React context
// whose JavaScript instance is always active and keeps each event that the modules emit, and a
// promise that keeps what a module resolves or rejects.
package hote

import android.content.Context
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import java.lang.reflect.Proxy

/** A React context for the modules; `evenements` holds each (channel, body) emitted, in order. */
class ContexteReactHote(contexte: Context) : BridgeReactContext(contexte) {
    val evenements = mutableListOf<Pair<String, Any?>>()

    /**
     * Always true here, whereas BridgeReactContext reports whether a React instance is actually
     * running.
     */
    override fun hasActiveReactInstance(): Boolean = true

    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
        Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, methode, arguments ->
            if (methode.name == "emit") evenements += (arguments[0] as String) to arguments.getOrNull(1)
            null
        } as T
}

/** What JavaScript's `await` would get: a value, or a rejection's code and message. */
class PromesseJs : Promise {
    var reglee = false
        private set
    var valeur: Any? = null
        private set
    var code: String? = null
        private set
    var message: String? = null
        private set

    override fun resolve(value: Any?) {
        // A second resolve or reject throws here, while React Native's PromiseImpl ignores a call
        // once the promise is settled.
        check(!reglee) { "promesse déjà réglée" }
        reglee = true
        valeur = value
    }

    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) {
        check(!reglee) { "promesse déjà réglée" }
        reglee = true
        this.code = code
        this.message = message ?: throwable?.message
    }

    override fun reject(code: String?, message: String?) = reject(code, message, null, null)
    override fun reject(code: String?, throwable: Throwable?) = reject(code, null, throwable, null)
    override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message, throwable, null)
    override fun reject(throwable: Throwable) = reject(null, null, throwable, null)
    override fun reject(throwable: Throwable, userInfo: WritableMap) = reject(null, null, throwable, userInfo)
    override fun reject(code: String?, userInfo: WritableMap) = reject(code, null, null, userInfo)
    override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap) = reject(code, null, throwable, userInfo)
    override fun reject(code: String?, message: String?, userInfo: WritableMap) = reject(code, message, null, userInfo)
    @Deprecated("React Native's own")
    override fun reject(message: String) = reject(null, message, null, null)

    override fun toString(): String = when {
        !reglee -> "en attente"
        code != null || message != null -> "rejetée : $code — $message"
        else -> "résolue : $valeur"
    }
}
