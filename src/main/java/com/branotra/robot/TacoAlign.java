/*
 * Polls the rotation counters of two motors through a Motor object and corrects their speeds so
 * that the measured travel difference stays under a threshold. start() blocks its thread in a loop
 * that sleeps LOOP_DELAY ms per pass and runs until another thread calls stop(). On each pass
 * where enough combined travel has built up and the speeds differ from the last ones seen, it
 * picks a travel delta. It then either accepts the reading or asks getNewSpeeds for a corrected
 * pair, which it sends back with sendSpeedAlign. The setters adjust the threshold, the step size
 * and the forward offset that both methods read.
 */
package com.branotra.robot;

import android.util.Log;

import com.branotra.blocks.utils;

public class TacoAlign {
    Motor m_xface = null;
    /**
     * Written by stop() from another thread while start() loops; volatile so the loop sees the
     * change.
     */
    volatile boolean m_stopped = false;
    /**
     * The magnitude is the accepted delta; a negative value selects the per-interval delta, and
     * zero makes start() refuse to run.
     */
    int m_delta_for_fix = 2;
    /**
     * Halved in start() to give the combined travel needed before a pass is evaluated.
     */
    int m_min_frame = 24;
    int m_min_frame_after_change = 2;
    final int m_min_done_count = 24;
    final int m_min_delta = 2;
    final int start_speed = 70;
    int MAX_ITER = 5;
    /**
     * The magnitude is the speed step; a negative value forces the absolute delta r0-r1.
     */
    int m_speed_for_fix = 5;
    final int DEF_SPEED_DELTA = 5;
    final int LOOP_DELAY = 10;
    boolean m_delta_mode = false;
    /**
     * Added to the first motor's speed to build the second motor's speed in getNewSpeeds.
     */
    int m_fwd_delta = 0;
    final String tag = "TACO_AUTO_ALIGN::";
    int m_bck_delta = 0;
    public TacoAlign(Motor xface) {
        m_xface = xface;
    }
    public void  setMinDeltaForFix(int delta_for_fix) {
        m_delta_for_fix = delta_for_fix;
    }
    public void setSpeedForFix(int speed_for_fix) {
        m_speed_for_fix = speed_for_fix;
    }
    public void setSpeedDelta(int fwd_speed_delta, int bck_speed_delta) {
        m_fwd_delta = fwd_speed_delta;
        m_bck_delta = bck_speed_delta;
    }
    private void init() {
        m_stopped = false;
    }
    public void stop() {
        m_stopped =  true;
    }
    /**
     * Returns false at once when m_delta_for_fix is zero; otherwise it returns true only after
     * stop() ends the loop.
     */
    public boolean start() {
        if (m_delta_for_fix == 0)
            return false;
        init();
        int base_speed0 = m_xface.getSpeedAlign();
        int base_speed1 = m_xface.getSpeed2Align();

        int lr0 = m_xface.getRotAlign();
        int lr1 = m_xface.getRot2Align();
        int old_sp0 = 0;
        int old_sp1 = 0;
        // The sign of m_speed_for_fix only selects the mode, so the step uses its magnitude; zero
        // falls back to DEF_SPEED_DELTA.
        int sdelta = Math.abs(m_speed_for_fix);
        if (sdelta == 0)
            sdelta = DEF_SPEED_DELTA;
        while (true && !m_stopped) {
            utils.mySleep(LOOP_DELAY);
            if (m_stopped)
                break;
            int r0 = m_xface.getRotAlign();
            int r1 = m_xface.getRot2Align();
            String message;

            if (lr0 == m_xface.getRotAlign() && lr1 == m_xface.getRot2Align()) {
                continue;
            }
            // The baseline lr0/lr1 only advances on an update, so travel accumulates over skipped
            // passes; e.g. lr=[100,100], r=[107,104] gives 11 < 12 and the pass is skipped.
            int both_rot = r1+r0 - (lr0+lr1);
            if (both_rot <  (m_min_frame/2))
                continue;
            boolean update = false;
            int sp0 = m_xface.getSpeedAlign();
            int sp1 = m_xface.getSpeed2Align();
            boolean speed_changed = true;
            // old_sp starts at zero, so the first pass with non-zero speeds always counts as
            // changed.
            if (old_sp0 == sp0 && old_sp1 == sp1) {
                speed_changed = false;
            }
            boolean speed_is_non_zero = true;
            if (sp0 == 0 && sp1 == 0) {
                speed_is_non_zero = false;
            }
            if  (speed_changed && speed_is_non_zero) {
                old_sp0 = m_xface.getSpeedAlign();
                old_sp1 = m_xface.getSpeed2Align();
                int d0 = r0 - lr0;
                int d1 = r1 - lr1;
                int delta_rel = d0-d1;
                int delta_abs = r0-r1;
                // Example: lr=[100,90], r=[120,115] gives d0=20, d1=25, delta_rel=-5, delta_abs=5;
                // since |−5| is not greater than 5, delta_abs wins.
                int delta = Math.abs(delta_rel)>Math.abs(delta_abs)? delta_rel : delta_abs;
                if (m_speed_for_fix < 0)
                    delta = delta_abs;
                else if (m_delta_for_fix < 0)
                    delta = delta_rel;
                // A zero delta always lands here because m_delta_for_fix is non-zero, so
                // getNewSpeeds only ever sees a positive or negative delta.
                if (Math.abs(delta) < Math.abs(m_delta_for_fix)) {
                    message = String.format("T=[%d,%d],BT=%d,D=%d,M=%d,SD=%d, BS0=%d," +
                            " BS1=%d", r0,r1,both_rot, delta, m_delta_for_fix,
                            m_speed_for_fix, base_speed0, base_speed1);
                    Log.d("AUTO_ALIGN-OK::", message);
                    update = true;
                } else {
                    int [] ret = getNewSpeeds(base_speed0,base_speed1, sp0, sp1, sdelta, delta);
                    sp0 = ret[0];
                    sp1 = ret[1];
                    update = true;
                    // Rechecked so that no new speed is sent once stop() has been requested during
                    // this pass.
                    if (!m_stopped) {
                        m_xface.sendSpeedAlign(sp0, sp1);
                    }
                    message = String.format("T=[%d,%d],BT=%d,D=%d," +
                                    "Speed::[%d,%d]->[%d,%d]", r0,r1, both_rot, delta, m_xface.getSpeedAlign(),
                                    m_xface.getSpeed2Align(), sp0, sp1);
                    Log.d("AUTO_ALIGN-SPEED::", message);
                }
            } else {
                message = String.format("Same_Speed::T[%d,%d], BT=%d, S[%d,%d]", r0, r1, both_rot, sp0, sp1);
            }
            // Advancing the baseline only after an evaluated pass means that unchanged-speed
            // passes keep measuring from the older reading.
            if (update== true) {
                lr0 = r0;
                lr1 = r1;
            }
        }
        return true;
    }
    private int [] getNewSpeeds(int speed_base0, int speed_base1, int cur_speed0,int cur_speed1, int speed_delta, int travel_delta) {
        // calculate new speeds; the second motor starts from the first motor's speed plus the forward offset
        int new_speed_0 = cur_speed0;
        int new_speed_1 = cur_speed0 + m_fwd_delta;
        // Example: cur_speed0=60, m_fwd_delta=3, speed_delta=5, base0=55 gives 55, which is not
        // below 55, so the result is [55,63]; with base0=58 it becomes [60,68].
        if (travel_delta > 0) {
            // slow the first motor, or speed up the second one if the first would drop below its base speed
            int new_speed = cur_speed0 - speed_delta;
            if (new_speed < speed_base0) {
                new_speed_1 +=speed_delta;
            } else {
                new_speed_0 = cur_speed0 - speed_delta;
            }
        }
         else {
            int new_speed = cur_speed0 + m_fwd_delta - speed_delta;
            // slow the second motor, or speed up the first one if the second would drop below its base speed
            if (new_speed < speed_base1) {
                new_speed_0 += speed_delta;
            } else {
                new_speed_1 -= speed_delta;
            }
        }

        // Index 0 is the first motor's speed and index 1 the second's, matching the sendSpeedAlign
        // argument order in start().
        int [] ret = {new_speed_0, new_speed_1};

        String message = String.format ("[%d,%d]->[%d,%d]"+
                " Base[%d,%d], Delta=%d,Speed_Delta=%d",
                 cur_speed0, cur_speed0+m_fwd_delta,
                ret[0], ret[1], speed_base0,speed_base1, travel_delta,speed_delta);
        Log.d(tag, "New_Speed::" + message);
        return ret;
    }


}
