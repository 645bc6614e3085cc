// Stand-in for React Native's native maps under Robolectric: `Arguments.createMap()` builds a
// WritableNativeMap, which needs React Native's C++ library; this shadow hands React Native's own
// JavaOnlyMap instead. Registered for every run in robolectric.properties.
package hote

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Arguments::class)
class ShadowArguments {
    companion object {
        @JvmStatic
        @Implementation
        fun createMap(): WritableMap = JavaOnlyMap()
    }
}
