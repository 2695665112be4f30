package com.lorbefen.android.weather

/**
 * What WeatherView lets fall: nothing, rain drops or snow flakes.
 */
enum class WeatherType {
    CLEAR,
    RAIN,
    SNOW
}
