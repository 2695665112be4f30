// Stand-in for com.daasuu.ei.Ease (daasuu EasingInterpolator, not served by the registries here):
// the easing curves the app names.
package com.daasuu.ei;

public enum Ease {
    LINEAR, QUAD_IN, QUAD_OUT, QUAD_IN_OUT, CUBIC_IN, CUBIC_OUT, CUBIC_IN_OUT, QUART_IN, QUART_OUT, QUART_IN_OUT
}
