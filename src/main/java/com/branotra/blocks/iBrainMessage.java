package com.branotra.blocks;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class iBrainMessage {
    public final static String BrainResp_pattern = "Brain";
    public final static String WHOAMI_cmd = "?";
    public final static char HEART_BEACT_ch = '.';
    public final static char INVALID_ch = '^';

    public static boolean isBrainWhoAmIMessage(String message) {
        return message.startsWith("@" + BrainResp_pattern + "$" + "Date");
    }

    public static String parseBrainWhoAmIMessage(String message) {
        int idx = message.indexOf(';');
        return (idx == -1) ? "" : message.substring(idx);
    }

    public static boolean isSendFailedMessage(String message) {
        return ((message.length() >= 2) && (message.charAt(1) == INVALID_ch) && (message.indexOf(",Send_Failed") != -1));
    }

    public static boolean isHeartBeatMessage(String message) {
        return ((message.length() >= 4) && (message.charAt(1) == HEART_BEACT_ch) && (message.charAt(3) == INVALID_ch));
    }

    public static boolean isTurningOverMessage(String message) {
        return ((message.length() >= 5) && (message.charAt(1) == 'F') && (message.charAt(2) == 'Z') && (message.charAt(3) == 'O'));
    }

    public static boolean isDistanceMessage(String message) {
        return ((message.length() >= 3) && (message.indexOf(',') == -1) && ((message.charAt(0) == '{') && (message.endsWith("}\r") || message.endsWith("}"))));
    }

    public static String removeBadChar(String message) {
        return (message.charAt(0) == '\u0003') ? message.substring(1) : message;
    }

    public static boolean isTacoMessage(String message) {
        boolean ret = false;
        // three characters are needed after the bad marker is taken off
        if (message.length() >= 3 && removeBadChar(message).length() >= 3) {
            message = removeBadChar(message);
            char ch0 = message.charAt(0);
            char ch1 = message.charAt(1);
            char ch2 = message.charAt(2);
            if ((ch0 == 'R') && (((ch1 == '#') && (ch2 == '=')) || ((ch1 == '=') && (ch2 == '{'))))
                ret = true;
        }
        return ret;
    }

    private static int getTacoFace(String message) {
        int ret = -1;
        if (message.length() >= 5) {
            char c0 = message.charAt(0);
            char c1 = message.charAt(1);
            char c2 = message.charAt(2);
            if ((c0 == 'R' || c0 == 'T') && (c1 == '=') && (c2 == 'T')) {
                ret = utils.parseInt(message.substring(3, 4));
            }
        }
        return ret;
    }

    public static boolean isTacoEnabledMessage(String message) {
        return getTacoFace(message) > 0;
    }

    public static boolean isTacoDisabledMessage(String message) {
        return getTacoFace(message) == 0;
    }

    public static float[] parseRotations(String message) {
        float[] ret = new float[2];
        int end;
        ret[1] = ret[0] = -1;
        end = message.indexOf(',');
        int start = message.indexOf('{');
        if ((end != -1) && (start != -1)) {
            String s = message.substring(start + 1);
            int sharp = s.indexOf('#');
            if (sharp != -1) {
                s = s.substring(0, sharp - 1);
                end = s.indexOf(',');
                if (end != -1) {
                    String rstr = s.substring(0, end);
                    ret[0] = utils.parseFloat(rstr);
                    start = end + 1;
                    ret[1] = utils.parseFloat(s.substring(start));
                } else {
                    end = s.indexOf('@');
                    if (end != -1) {
                        String rstr = s.substring(0, end);
                        int id = utils.parseInt(s.substring(end + 1));
                        if ((id == 0) || (id == 1)) {
                            ret[id] = utils.parseInt(rstr);
                            ret[1 - id] = 0;
                        }
                    }
                }
            }
        }
        return ret;
    }

    public static boolean isSpeedMessage(String message) {
        boolean ret = true;
        if (!((message.length() >= 2) && (message.charAt(0) == 'R') && (message.charAt(1) == '='))) {
            ret = false;
        } else {
            int end = message.indexOf(';');
            if (utils.parseInt(end != -1 ? message.substring(2, end) : message.substring(2)) == -1)
                ret = false;
        }
        return ret;
    }

    public static int[] parseSpeed(String message) {
        int[] ret = new int[2];
        ret[0] = ret[1] = -1;
        int start = message.indexOf('=');
        String s = message.substring(start + 1);
        int end = s.indexOf(';');
        if (end == -1) {
            ret[0] = utils.parseInt(s);
            ret[1] = ret[0];
        } else {
            String s0 = s.substring(0, end);
            String s1 = s.substring(end + 1);
            ret[0] = utils.parseInt(s0);
            ret[1] = utils.parseInt(s1);
        }
        return ret;
    }

    public static int parseDistance(String message) {
        // strip the closing "}" or "}\r"
        int i = message.endsWith("\r") ? message.length() - 2 : message.length() - 1;
        int id = message.indexOf('@');
        String dstr = message.substring(1, (id != -1) ? id : i);
        int ret = utils.parseInt(dstr);
        return ret;

    }

    public static float parseRotations_old(String message) {
        float ret;
        if (message.indexOf('#') == -1)
            ret = 0;
        else {
            int end = message.indexOf(',');
            String rstr = message.substring(4, end);
            ret = utils.parseInt(rstr);
        }
        return ret;
    }

    public static float parseRotations2(String message) {
        float ret;
        if (message.indexOf('#') == -1)
            ret = 0;
        else {
            int comma = message.indexOf(',');
            int end = message.indexOf(',', comma + 1);
            String rstr = message.substring(comma + 1, end);
            ret = utils.parseInt(rstr);
        }
        return ret;
    }


    public static float[] parseXYMessage(String message) {
        float[] ret = null;
        String pat_str = "RX=\\{XY=(\\d+.\\d+),(\\+|\\-)(\\d+.\\d+),(\\+|\\-)(\\d+.\\d+)\\}";
        Pattern xy_pat = Pattern.compile(pat_str);
        Matcher m = xy_pat.matcher(message);
        if (m.matches() && (m.groupCount() == 5)) {
            ret = new float[3];
            ret[0] = utils.parseFloat(m.group(1));
            ret[1] = utils.parseFloat(m.group(3));
            ret[2] = utils.parseFloat(m.group(5));
            if (m.group(2).charAt(0) == '-')
                ret[1] = -ret[1];
            if (m.group(4).charAt(0) == '-')
                ret[2] = -ret[2];
        }
        return ret;
    }

    public static int[] parseIR(String message, boolean imode) {
        // S#={89@R(0:0),103@L(0:0)}  OR  I#={101@L(99:1),96@R(99:1),-1}
        String pat_str_s = "S#=\\{(\\d+)@([RL])\\(\\d+:\\d+\\),(\\d+)@([RL])\\(\\d+:\\d+\\),?(-?\\d+)?\\}";
        String short_pat_str_s = "S#=\t?(\\d+),(\\d+),?(-?\\d+)?";
        String pat_str_i = "I#=\\{(\\d+)@([RL])\\(\\d+:\\d+\\),(\\d+)@([RL])\\(\\d+:\\d+\\),?(-?\\d+)?\\}";
        String short_pat_str_i = "I#=\t?(\\d+),(\\d+),?(-?\\d+)?";

        String pat_str = imode ? pat_str_i : pat_str_s;
        String short_pat_str = imode ? short_pat_str_i : short_pat_str_s;

        Pattern pat = Pattern.compile(short_pat_str);
        int[] ret = null;
        Matcher m = pat.matcher(message);
        if (m.matches()) {
            ret = new int[3];
            ret[0] = utils.parseInt(m.group(1));
            ret[1] = utils.parseInt(m.group(2));
            if (m.groupCount() > 2)
                ret[2] = utils.parseInt(m.group(3));
        } else {
            Matcher m1 = Pattern.compile(pat_str).matcher(message);
            if (m1.matches()) {
                ret = new int[3];
                int d0 = utils.parseInt(m1.group(1));
                char id0 = m1.group(2).charAt(0);
                int d1 = utils.parseInt(m1.group(3));
                ret[0] = (id0 == 'R') ? d1 : d0;
                ret[1] = (id0 != 'R') ? d1 : d0;
                ret[2] = -99;
                if ((m1.groupCount() >= 5) && (m1.group(5) != null))
                    ret[2] = utils.parseInt(m1.group(5));
            }
        }
        return ret;
    }

    public static boolean isIRSensorMessage(String message, boolean imode) {
        boolean ret = false;
        if (message.length() >= 4) {
            String header = message.substring(0, 3);
            ret = imode ? header.equals("I#=") : header.equals("S#=");
        }
        return ret;
    }

    public static boolean isColorSensorMessage(String message) {
        // C#={-10,-10,-10@W}
        String pat_str = "C#=\\{(-?\\d+),(-?\\d+),(-?\\d+)@([BCW#])\\}";
        Pattern pat = Pattern.compile(pat_str);
        Matcher m = pat.matcher(message);
        boolean ret = m.matches();
        return ret;
    }

    public static int[] parseColor(String message) {
        // C#={-10,-10,-10@W}

        String pat_str = "C#=\\{(-?\\d+),(-?\\d+),(-?\\d+)@([BCW#])\\}";
        Pattern pat = Pattern.compile(pat_str);
        int[] ret = null;
        Matcher m = pat.matcher(message);
        if (m.matches()) {
            ret = new int[3];
            ret[0] = utils.parseInt(m.group(1));
            ret[1] = utils.parseInt(m.group(2));
            ret[2] = utils.parseInt(m.group(3));
        }
        return ret;
    }


    public static int[] parseMetaCommandMessage(String message) {
        // BC100,100,1,1,20

        Pattern pat = Pattern.compile("BC(-?\\d+),(-?\\d+),(-?\\d+),(-?\\d+),(-?\\d+)");
        Matcher m = pat.matcher(message);
        int[] ret = null;
        if (m.matches()) {
            int sz = m.groupCount();
            ret = new int[sz];
            for (int i = 1; i <= sz; i++)
                ret[i - 1] = utils.parseInt(m.group(i));
            return ret;
        }
        return ret;
    }

    public static float[] parseGyroMessage(String message) {
        // G=0000.212,000.782,260.957@0
        float[] ret = null;
        Pattern pat = Pattern.compile("G([=~])(-?\\d+.\\d+),(-?\\d+.\\d+),(-?\\d+.\\d+)@([01])");
        Matcher m = pat.matcher(message);
        if (m.matches()) {
            ret = new float[5];
            ret[0] = m.group(1).equals("=") ? 1 : 0;
            ret[1] = utils.parseInt(m.group(5));
            ret[2] = utils.parseFloat(m.group(2));
            ret[3] = utils.parseFloat(m.group(3));
            ret[4] = utils.parseFloat(m.group(4));
        }
        return ret;
    }

    public static int isTurnMessage(String message) {
        Pattern pat = Pattern.compile("\\{RZ(\\d+)\\}");
        Matcher m = pat.matcher(message);
        int ret = 0;
        if (m.matches()) {
            ret = utils.parseInt(m.group(1)) + 1;
        }
        return ret;
    }
}
