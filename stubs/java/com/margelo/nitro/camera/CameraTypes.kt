// Stand-ins for the camera library's generated enums and structs that this tree names and doesn't
// hold. The files here name no enum constant and read no struct field, so these hold none.
package com.margelo.nitro.camera

enum class TorchMode

enum class WhiteBalanceMode

enum class ExposureMode

enum class FocusMode

enum class TargetCameraPosition

enum class MirrorMode

enum class FlashMode

enum class DynamicRangeBitDepth

enum class ColorSpace

enum class ColorRange

enum class FocusResponsiveness

enum class SceneAdaptiveness

enum class MeteringMode

enum class TargetVideoPixelFormat

enum class ScannedObjectType

enum class TargetPhotoContainerFormat

enum class QualityPrioritization

enum class PixelFormat

enum class TargetStabilizationMode

enum class TargetDynamicRangeBitDepth

enum class TargetColorSpace

enum class TargetColorRange

enum class RecorderFileType

enum class VideoCodec

enum class FrameDroppedReason

class ListenerSubscription

class Constraint

class WhiteBalanceGains

class WhiteBalanceTemperatureAndTint
