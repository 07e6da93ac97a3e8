/*
 * Maps each tutorial step to the video asset it plays and the string resources for its title and
 * message. Constants are grouped by picture mode, and some modes have more steps than others.
 */
package com.ixtafen.numbers.enums

import androidx.annotation.StringRes
import com.ixtafen.numbers.R

/**
 * The video path is relative, with no leading slash. Both Int fields must be string resource IDs,
 * as the StringRes annotations enforce at lint time.
 */
enum class TutorialEnum(
    val video: String, @StringRes val title: Int, @StringRes val msg: Int
) {
    COLOR_BY_NUMBER_ZOOM(
        "video/tutorial_number_move.mp4",
        R.string.tutorial_cbn_zoom, R.string.tutorial_cbn_zoom_msg),
    COLOR_BY_NUMBER_FILL(
        "video/tutorial_number_fill.mp4",
        R.string.tutorial_cbn_fill, R.string.tutorial_cbn_fill_msg),
    COLOR_BY_NUMBER_FILLS(
        "video/tutorial_number_fills.mp4",
        R.string.tutorial_cbn_fills, R.string.tutorial_cbn_fills_msg),
    DOT_TO_DOT_CONNECT(
        "video/tutorial_dot_connect.mp4",
        R.string.tutorial_d2d_connect, R.string.tutorial_d2d_connect_msg),
    DOT_TO_DOT_ZOOM(
        "video/tutorial_dot_move.mp4",
        R.string.tutorial_d2d_zoom, R.string.tutorial_d2d_zoom_msg),
    POLY_ART_ZOOM(
        "video/tutorial_poly_move.mp4",
        R.string.tutorial_pa_zoom, R.string.tutorial_pa_zoom_msg),
    POLY_ART_FILL(
        "video/tutorial_poly_fill.mp4",
        R.string.tutorial_pa_fill, R.string.tutorial_pa_fill_msg)

}
