/*
 * Turns a generated Palette's vibrant, light-vibrant and dark-muted swatches into the engine's
 * hand colours. Each one falls back to a default colour when that swatch is missing.
 */
package com.miletia.indigo

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.graphics.Palette

internal class HandPaletteListener(val engine: WatchFace.Engine) : Palette.PaletteAsyncListener {
    override fun onGenerated(palette: Palette) {
        engine.mWatchHandHighlightColor =
                palette.getVibrantColor(ContextCompat.getColor(engine.watchFace.applicationContext, R.color.watch_face_second))
        engine.mWatchHandColor =
                palette.getLightVibrantColor(ContextCompat.getColor(engine.watchFace.applicationContext, R.color.watch_face_bg_secondary))
        engine.mWatchHandShadowColor = palette.getDarkMutedColor(Color.TRANSPARENT)
        // This runs only after all three colours are assigned, so the restyle sees the whole new
        // set.
        engine.updateWatchHandStyle()
    }
}
