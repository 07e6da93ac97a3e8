/*
 * Reports one-time milestone events to Adjust. Each constant owns a single bit, and trackEvent
 * sends its event token only while that bit is clear in the persisted adjustFlag mask, setting the
 * bit first so later calls are ignored. onFinish keeps a per-type finish counter in shared
 * preferences. When that count reaches 1, 3, 5, 10, 30 or 50, it fires the matching constant for
 * colour-by-number (EVENT4–EVENT9), dot-to-dot (EVENT10–EVENT15) or poly-art (EVENT16–EVENT21)
 * pictures.
 */
package com.ixtafen.numbers.enums

import androidx.core.content.edit
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.numbers.App
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.pool.expand.SpfHelper
import com.ixtafen.sp_state_notifier.SpValueNotifier

/**
 * 里程碑
 */
enum class AdjustEnum(private val flag: Long, private val event: String) {
    /**
     * Flags are distinct powers of two, EVENTn = 1 shl n, so all 23 fit in one Long mask without
     * overlap.
     */
    EVENT0(0x00000001, "4mbkhd"),
    EVENT1(0x00000002, "b2az1q"),
    EVENT2(0x00000004, "hwe7fd"),
    EVENT3(0x00000008, "qikz0j"),
    EVENT4(0x00000010, "30psq5"),
    EVENT5(0x00000020, "lio3bq"),
    EVENT6(0x00000040, "vgwjpf"),
    EVENT7(0x00000080, "awz4kh"),
    EVENT8(0x00000100, "j3y3o5"),
    EVENT9(0x00000200, "g0c1ln"),
    EVENT10(0x00000400, "vgrqu5"),
    EVENT11(0x00000800, "56hm8i"),
    EVENT12(0x00001000, "xrgjfa"),
    EVENT13(0x00002000, "96c9qq"),
    EVENT14(0x00004000, "qr8fre"),
    EVENT15(0x00008000, "hcnryu"),
    EVENT16(0x00010000, "lxr2ti"),
    EVENT17(0x00020000, "2z2usm"),
    EVENT18(0x00040000, "7h4mnh"),
    EVENT19(0x00080000, "uc4anb"),
    EVENT20(0x00100000, "c82pbf"),
    EVENT21(0x00200000, "5fwqmy"),
    EVENT22(0x00400000, "v1gett"),
    ;

    companion object {
        /**
         * Bitmask of events already sent, stored under "adjust_flag" and starting at 0.
         */
        val adjustFlag = SpValueNotifier(App.instance, "adjust_flag", 0L)

        /**
         * 打赢关卡次数里程碑
         */
        fun onFinish(type: Int) {
            // If no preferences are available, the finish is neither counted nor tracked.
            val sp = SpfHelper.getSpf()?: return
            // The key is per picture type, e.g. "finish_count_2", and the new count is saved
            // before any event fires.
            val count = sp.getInt("finish_count_$type", 0) + 1
            sp.edit {
                putInt("finish_count_$type", count)
            }

            // Only exact counts fire: a 4th or 51st finish does nothing, and a type matching none
            // of the three branches is counted but never tracked.
            when(count) {
                1 -> {
                    if (type == Picture.TYPE_COLOR_BY_NUMBER)
                        EVENT4.trackEvent()
                    else if (type == Picture.TYPE_DOT_TO_DOT)
                        EVENT10.trackEvent()
                    else if (type == Picture.TYPE_POLY_ART)
                        EVENT16.trackEvent()
                }
                3 -> {
                    if (type == Picture.TYPE_COLOR_BY_NUMBER)
                        EVENT5.trackEvent()
                    else if (type == Picture.TYPE_DOT_TO_DOT)
                        EVENT11.trackEvent()
                    else if (type == Picture.TYPE_POLY_ART)
                        EVENT17.trackEvent()
                }
                5 -> {
                    if (type == Picture.TYPE_COLOR_BY_NUMBER)
                        EVENT6.trackEvent()
                    else if (type == Picture.TYPE_DOT_TO_DOT)
                        EVENT12.trackEvent()
                    else if (type == Picture.TYPE_POLY_ART)
                        EVENT18.trackEvent()
                }
                10 -> {
                    if (type == Picture.TYPE_COLOR_BY_NUMBER)
                        EVENT7.trackEvent()
                    else if (type == Picture.TYPE_DOT_TO_DOT)
                        EVENT13.trackEvent()
                    else if (type == Picture.TYPE_POLY_ART)
                        EVENT19.trackEvent()
                }
                30 -> {
                    if (type == Picture.TYPE_COLOR_BY_NUMBER)
                        EVENT8.trackEvent()
                    else if (type == Picture.TYPE_DOT_TO_DOT)
                        EVENT14.trackEvent()
                    else if (type == Picture.TYPE_POLY_ART)
                        EVENT20.trackEvent()
                }
                50 -> {
                    if (type == Picture.TYPE_COLOR_BY_NUMBER)
                        EVENT9.trackEvent()
                    else if (type == Picture.TYPE_DOT_TO_DOT)
                        EVENT15.trackEvent()
                    else if (type == Picture.TYPE_POLY_ART)
                        EVENT21.trackEvent()
                }
            }

        }
    }

    fun trackEvent() {
        // Infix and binds tighter than ==, so this reads (mask and flag) == 0; with mask 0x10,
        // EVENT4 is skipped while EVENT5 (0x20) still fires.
        if (adjustFlag.value and flag == 0L) {
            adjustFlag.value = adjustFlag.value or flag
            Adjust.trackEvent(AdjustEvent(event))
        }
    }

}
