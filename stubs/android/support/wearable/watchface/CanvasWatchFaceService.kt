// Stand-in for Wear OS's CanvasWatchFaceService, whose host (the watch's system UI) these machines
// lack. The host (a test or the start) creates the engine and tells it onCreate, onVisibilityChanged,
// onAmbientModeChanged and onTimeTick; isVisible and isInAmbientMode follow what it last told.
// invalidate() draws a frame at once through onDraw onto the square screen bitmap kept here.
package android.support.wearable.watchface

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.service.wallpaper.WallpaperService

abstract class CanvasWatchFaceService : WallpaperService() {

    abstract override fun onCreateEngine(): Engine

    open inner class Engine : WallpaperService.Engine() {
        val screen: Bitmap = Bitmap.createBitmap(SCREEN_SIZE, SCREEN_SIZE, Bitmap.Config.ARGB_8888)
        private var visible = false
        private var ambient = false

        override fun isVisible() = visible

        override fun isInAmbientMode() = ambient

        override fun onVisibilityChanged(visible: Boolean) {
            this.visible = visible
        }

        open fun onAmbientModeChanged(inAmbientMode: Boolean) {
            ambient = inAmbientMode
        }

        open fun onTimeTick() {
        }

        open fun onDraw(canvas: Canvas, bounds: Rect) {
        }

        fun invalidate() {
            onDraw(Canvas(screen), Rect(0, 0, SCREEN_SIZE, SCREEN_SIZE))
        }
    }

    companion object {
        const val SCREEN_SIZE = 400
    }
}
