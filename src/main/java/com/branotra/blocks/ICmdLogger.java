/*
 * Tracks commands sent to, and acks received from, the brain and its slaves, pairing the n-th
 * non-sensor ack with the n-th non-sensor command by list position. Each paired ack stores its
 * round-trip time, is checked against its command's slave and command type, and a summary line
 * goes to the listener set by setApp(). Sensor traffic is only counted, so it never shifts the
 * pairing, and failure acks also raise an error count and are re-typed from their text. reset()
 * empties both lists and all counters so pairing restarts together.
 */
package com.branotra.blocks;

import android.util.Log;

import java.util.ArrayList;

public class ICmdLogger implements ILogger {

    enum SlaveType {
        UNK,
        BRAIN,
        RDRIVE,
        SONIC
    }

    enum CmdType {
        UNK,
        QUERY, // ?
        SPEED, // +-speed
        GENERIC,
        SENSOR,  // #
        FAIL
    }

    /**
     * A sent non-sensor command; m_time is the absolute send time in milliseconds.
     */
    class TimedCmd {
        public long m_time;
        public String m_cmd;
        SlaveType m_stype;
        CmdType m_ctype;
    }

    /**
     * A paired ack; m_time holds the milliseconds since its command was sent, not a clock time.
     */
    class TimedAck {
        public long m_time;
        public String m_ack;
        SlaveType m_stype;
        CmdType m_ctype;
    }

    ArrayList<TimedCmd> cmdArrayList = new ArrayList<>();
    ArrayList<TimedAck> ackArrayList = new ArrayList<>();
    iBlockBrainListener m_app = null;
    /**
     * Counters for sensor commands, sensor acks and failure acks, kept outside the lists.
     */
    int m_sensor_cmd = 0;
    int m_sensor_ack = 0;
    int m_send_error = 0;

    public void setApp(iBlockBrainListener app) {
        m_app = app;
    }

    @Override
    public void logAck(String ack) {
        Log.d("Logger", "Ack::@" + ack);
        // Taco enabled and disabled are checked before the general taco test, so an ack matching
        // both counts as GENERIC rather than SENSOR.
        if (iBrainMessage.isTacoEnabledMessage(ack)) {
            addAck(ack, SlaveType.RDRIVE, CmdType.GENERIC);
        } else if (iBrainMessage.isTacoDisabledMessage(ack)) {
            addAck(ack, SlaveType.RDRIVE, CmdType.GENERIC);
        } else if (iBrainMessage.isTacoMessage(ack)) {
            addAck(ack, SlaveType.RDRIVE, CmdType.SENSOR);
        } else if (iBrainMessage.isSpeedMessage(ack)) {
            addAck(ack, SlaveType.RDRIVE, CmdType.SPEED);
        } else if (iBrainMessage.isBrainWhoAmIMessage(ack)) {
            addAck(ack, SlaveType.BRAIN, CmdType.QUERY);
        } else if (iBrainMessage.isSendFailedMessage(ack)) {
            // The first character picks the slave; an empty ack throws here.
            addAck(ack, getSlaveType(ack.charAt(0)), CmdType.FAIL);
        } else {
            addAck(ack, getSlaveType(ack.charAt(0)), CmdType.UNK);
        }
    }

    @Override
    public void logCommand(String cmd) {
        Log.d("Logger", "Send CMD ::@" + cmd);
        // An empty command throws StringIndexOutOfBoundsException here.
        char c = cmd.charAt(0);
        CmdType ctype = getCmdType(cmd);
        if (c == '[') {
            SlaveType stype = getSlaveType(cmd.charAt(1));
            addCommand(cmd, stype, ctype);
        } else if (c == '?') {
            // A leading '?' is always a brain query, whatever getCmdType() returned.
            addCommand(cmd, SlaveType.BRAIN, CmdType.QUERY);
        } else {
            addCommand(cmd, SlaveType.UNK, CmdType.UNK);
        }
    }

    @Override
    public void reset() {
        cmdArrayList.clear();
        ackArrayList.clear();
        m_sensor_ack = m_sensor_cmd = m_send_error = 0;
    }

    @Override
    public int numAcks() {
        return ackArrayList.size();
    }

    @Override
    public int numCmds() {
        return cmdArrayList.size();
    }

    @Override
    public int numSensorAcks() {
        return m_sensor_ack;
    }

    @Override
    public int numSensorCmds() {
        return m_sensor_cmd;
    }

    @Override
    public int numSendError() {
        return m_send_error;
    }


    private void addCommand(String cmd, SlaveType stype, CmdType ctype) {
        TimedCmd c = new TimedCmd();
        long current = System.currentTimeMillis();

        // Sensor commands are only counted; the unfilled TimedCmd is discarded.
        if (ctype == CmdType.SENSOR) {
            m_sensor_cmd++;
        } else {
            c.m_cmd = cmd;
            c.m_ctype = ctype;
            c.m_stype = stype;
            c.m_time = current;
            cmdArrayList.add(c);
        }
    }

    private void addAck(String ack, SlaveType stype, CmdType ctype) {
        if (ctype == CmdType.FAIL) {
            m_send_error++;
            Log.d("Logger", "Ack Error::" + ack);
            // A failure ack is re-typed from its text, so a failed sensor send goes to the sensor
            // branch and is not paired.
            ctype = this.getFailedCommandType(ack);
        }
        if (ctype == CmdType.SENSOR) {
            m_sensor_ack++;
            if (m_app != null) {
                m_app.handleBrainMessage(ack, "");
            }
        } else {
            int acksz = ackArrayList.size();
            // More acks than commands leaves nothing to pair; the ack is reported as "Error:" plus
            // the ack and is not stored.
            if (cmdArrayList.size() <= acksz) {
                String m = "Error:" + ack;
                if (m_app != null) {
                    m_app.handleBrainMessage(ack, m);
                }
            } else {
                TimedCmd c = cmdArrayList.get(acksz);
                TimedAck a = new TimedAck();
                long current = System.currentTimeMillis();
                a.m_ack = ack;
                a.m_ctype = ctype;
                a.m_stype = stype;
                // Example: a "[R+50" command logged at 1000 ms and a SPEED ack at 1040 ms give
                // m_time 40.
                a.m_time = current - c.m_time;
                ackArrayList.add(a);
                boolean validCheck = true;
                if (c.m_stype != stype || c.m_ctype != ctype) {
                    Log.d("Logger::", "Error");
                    validCheck = false;
                }
                if (m_app != null) {
                    String m = "";
                    if (!validCheck) {
                        if (c.m_ctype != ctype) {
                            // For a QUERY ack against a SPEED command this adds "?!=+", ack type
                            // first.
                            m = m + getCommandChar(a.m_ctype) + "!=" + getCommandChar(c.m_ctype);
                        }
                        if (c.m_stype != stype) {
                            m = m + getSlaveChar(a.m_stype) + "!=" + getSlaveChar(c.m_stype);
                        }
                    }
                    // Commands still waiting for an ack; with one outstanding, three sensor
                    // commands, two sensor acks and one failure, a matching ack yields
                    // ack[40],=>1#=3:2Err=1.
                    int sz = cmdArrayList.size() - ackArrayList.size();
                    String mm = (a.m_ctype != CmdType.SENSOR ? ack : "") + "[" + a.m_time + "]," + m;
                    if (sz > 0) {
                        mm = mm + "=>" + sz;
                    }
                    if (m_sensor_cmd != 0 || m_sensor_ack != 0) {
                        mm = mm + "#=" + m_sensor_cmd + ":" + m_sensor_ack;
                    }
                    if (m_send_error > 0) {
                        mm = mm + "Err=" + m_send_error;
                    }
                    m_app.handleBrainMessage(ack, mm);
                }
            }
        }
    }


    SlaveType getSlaveType(char c) {
        SlaveType stype = SlaveType.UNK;
        switch (c) {
            case 'B':
                stype = SlaveType.BRAIN;
                break;
            case 'R':
                stype = SlaveType.RDRIVE;
                break;
            case 'S':
                stype = SlaveType.SONIC;
                break;
            default:
                break;
        }
        return stype;
    }

    char getSlaveChar(SlaveType s) {
        // '*' stands for UNK; these characters only appear in mismatch messages.
        char ret = '*';
        switch (s) {
            case BRAIN:
                ret = 'B';
                break;
            case RDRIVE:
                ret = 'R';
                break;
            case SONIC:
                ret = 'S';
                break;
            default:
                break;
        }
        return ret;
    }

    char getCommandChar(CmdType c) {
        // GENERIC, FAIL and UNK all map to '*'.
        char ret = '*';
        switch (c) {
            case QUERY:
                ret = '?';
                break;
            case SPEED:
                ret = '+';
                break;
            case SENSOR:
                ret = '#';
                break;
            default:
                break;
        }
        return ret;
    }

    CmdType getFailedCommandType(String ack) {
        CmdType ctype;
        // Expects a slave character then '^'; an ack shorter than two characters throws, and an
        // empty text after the '^' throws at the next charAt.
        char c = ack.charAt(1);
        if (c != '^') {
            return CmdType.UNK;
        }
        ack = ack.substring(2);
        c = ack.charAt(0);
        if (c == '#') {
            ctype = CmdType.SENSOR;
        } else {
            // After the '^', a '#' at index 0, 3 or 4 of the rest means SENSOR; a rest shorter
            // than 5 without a leading '#' is UNK.
            int len = ack.length();
            if (len < 5) {
                return CmdType.UNK;
            }
            c = ack.charAt(3);
            if (c == '#') {
                ctype = CmdType.SENSOR;
            } else {
                c = ack.charAt(4);
                if (c == '#') {
                    ctype = CmdType.SENSOR;
                } else {
                    ctype = CmdType.UNK;
                }
            }
        }
        return ctype;
    }

    /**
     * For "[R+..." or "[R1+..." this gives SPEED, "[R%..." (taco on or off) GENERIC, '#' at index 2
     * gives SENSOR, a lone "?" gives QUERY. An empty string throws.
     */
    CmdType getCmdType(String input) {
        CmdType ret = CmdType.UNK;
        int len = input.length();
        // Two-character input matches nothing below and stays UNK.
        if (len > 1) {
            if (len >= 3) {
                char c = input.charAt(1);
                char sign = input.charAt(2);
                // A '#' at index 2 wins for any slave character, so "[B#" is SENSOR too.
                if (sign == '#') {
                    ret = CmdType.SENSOR;
                } else {
                    if (c == 'R') {
                        if (sign == '+' || sign == '-') {
                            ret = CmdType.SPEED;
                        } else if (sign == '%') {
                            ret = CmdType.GENERIC;
                        } else {
                            if (len > 3) {
                                sign = input.charAt(3);
                                if (sign == '+' || sign == '-') {
                                    ret = CmdType.SPEED;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // normally just '?'
            char c = input.charAt(0);
            if (c != '?') {
                return CmdType.UNK;
            }
            ret = CmdType.QUERY;
        }
        return ret;
    }
}
