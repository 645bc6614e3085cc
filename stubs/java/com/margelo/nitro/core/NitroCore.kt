// Stand-in for the Nitro runtime (com.margelo.nitro.core) that the generated bindings build on.
// The real runtime is served only under another package name, and its other half is C++ reached
// through JNI: here are only the members that the bindings call, and no native side.
package com.margelo.nitro.core

import com.facebook.jni.HybridData

/** The base of every hybrid object: its C++ part is made by [createCxxPart]. */
abstract class HybridObject {
  /** Each spec hands the part that binds it to its C++ twin. */
  protected abstract fun createCxxPart(): CxxPart

  /** The JNI link of a hybrid object; [initHybrid] is native in every spec. */
  abstract class CxxPart(val javaPart: HybridObject) {
    abstract fun initHybrid(): HybridData
  }
}

/** A result that JavaScript awaits; the bindings only name it. */
class Promise<T>

/** JavaScript's `null`, as one side of a variant. */
object NullType

/** A JavaScript ArrayBuffer; the bindings only name it. */
class ArrayBuffer
