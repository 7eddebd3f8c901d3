package jp.co.midetix.andconnectwi.uw204nfc;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for a UW-204 pedometer held to the phone: an NFC-F tag (through {@link ShadowNfcF})
 * that answers the FeliCa write/read frames of jp.co.lanveto.uw204nfc_lib from its own state:
 * device info (0x10, also taking the settings it is given) and daily records (0x11) put in by
 * {@link #putDay}.
 */
public class UW204Pedometer implements ShadowNfcF.Card {
    public final Tag tag = Tag.createMockTag(new byte[] {0x03, (byte) 0xFE, 0x00, 0x13, 0x01, 0x00, 0x01, 0x05},
            new int[] {TagTechnology.NFC_F}, new Bundle[] {new Bundle()}, 0L);
    /** Settings as the device stores them: gender 0 male / 1 female, weight in 0.1 kg. */
    public int gender, age, weight, height, mets;
    /** Device clock: sec, min, hour, day, month, year - 2000. */
    public final byte[] clock = {0, 0, 12, 1, 1, 24};
    private final Map<String, int[]> days = new HashMap<>();
    private byte[] reply = new byte[192];

    /** Holds the pedometer to the phone. */
    public UW204Pedometer hold() {
        ShadowNfcF.hold(tag, this);
        return this;
    }

    public void takeAway() {
        ShadowNfcF.takeAway(tag);
    }

    /** A day's record (day "yyyy/MM/dd"): steps, total and active kcal, worn and active seconds. */
    public void putDay(String day, int steps, double tcal, double acal, int seconds, int activeSeconds) {
        days.put(day, new int[] {steps, (int) Math.round(tcal / 0.2), (int) Math.round(acal / 0.2),
                seconds / 10, activeSeconds / 10});
    }

    @Override
    public byte[] transceive(byte[] frame) {
        byte[] idm = Arrays.copyOfRange(frame, 2, 10);
        int blocks = frame[11 + 2 * frame[10]];
        if (frame[1] == 0x08) {
            byte[] cmd = Arrays.copyOfRange(frame, 12 + 2 * frame[10] + 2 * blocks, frame[0] & 0xFF);
            int sum = 0;
            for (byte b : cmd) sum += b;
            if ((sum & 0xFF) == 0 && (cmd[0] & 0xFF) == 0xB7) reply = answer(cmd);
            return respond(idm, 0x09, new byte[] {0, 0});
        }
        byte[] body = new byte[3 + 16 * blocks];
        body[2] = (byte) blocks;
        System.arraycopy(reply, 0, body, 3, Math.min(192, 16 * blocks));
        return respond(idm, 0x07, body);
    }

    private static byte[] respond(byte[] idm, int code, byte[] body) {
        byte[] r = new byte[10 + body.length];
        r[0] = (byte) r.length;
        r[1] = (byte) code;
        System.arraycopy(idm, 0, r, 2, 8);
        System.arraycopy(body, 0, r, 10, body.length);
        return r;
    }

    private byte[] answer(byte[] c) {
        byte[] r = new byte[192];
        r[0] = (byte) 0xB7;
        r[1] = c[1];
        r[2] = (byte) 192;
        if (c[1] == 0x10) {
            int flags = c[6];
            if ((flags & 1) != 0) gender = c[8];
            if ((flags & 2) != 0) age = c[9] & 0xFF;
            if ((flags & 4) != 0) weight = (c[10] & 0xFF) | (c[11] & 0xFF) << 8;
            if ((flags & 8) != 0) height = c[12] & 0xFF;
            if ((flags & 16) != 0) System.arraycopy(c, 13, clock, 0, 6);
            if ((flags & 32) != 0) mets = c[19] & 0xFF;
            byte[] info = {0x05, 0x01, 0x00, 0x00, 0x00, (byte) gender, (byte) age, (byte) weight,
                    (byte) (weight >> 8), (byte) height};
            System.arraycopy(info, 0, r, 6, info.length);
            System.arraycopy(clock, 0, r, 16, 6);
            r[22] = 1;
            r[27] = 0x00;
            r[28] = 0x01;
            r[31] = 9;
            r[32] = (byte) mets;
        } else if (c[1] == 0x11) {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(2000 + c[8], c[7] - 1, c[6]);
            for (int j = 0; j < Math.min(13, c[9]); j++, day.add(Calendar.DAY_OF_MONTH, -1)) {
                int[] d = days.get(String.format("%1$tY/%1$tm/%1$td", day));
                if (d == null) continue;
                int o = 6 + 12 * j;
                r[o] = (byte) d[0];
                r[o + 1] = (byte) (d[0] >> 8);
                r[o + 4] = (byte) d[1];
                r[o + 5] = (byte) (d[1] >> 8);
                r[o + 6] = (byte) d[2];
                r[o + 7] = (byte) (d[2] >> 8);
                r[o + 8] = (byte) d[4];
                r[o + 9] = (byte) d[3];
                r[o + 10] = (byte) (d[4] >> 8 & 0x1F);
                r[o + 11] = (byte) (d[3] >> 8 & 0x1F);
            }
        }
        int sum = 0;
        for (byte b : r) sum += b;
        r[5] = (byte) -sum;
        return r;
    }
}
