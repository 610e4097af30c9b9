/*
 * Builds and sends single UDP probes, with the payload chosen by a mode fixed at construction.
 * ArpDetectHandler only sends with it, while probe also waits for one reply and reports whether
 * that reply begins with DIAD. Callers set a, c, targetHost and targetPort first. Both probe and
 * the handler close the socket when done, so each socket serves a single batch.
 */
package net.alletec;

import app.log.AppLog;

import android.text.TextUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Mode 0 builds the fixed 50-byte packet. Any other mode sends the bytes of "DIADCHECK". The
 * fields a, b and c are the receive buffer, the outgoing bytes and the socket; g closes the socket.
 */
public final class DiamondProbe {
    public Object a;
    public Object b;
    public Object c;

    public DiamondProbe(int protocolType) {
        mode = protocolType;
    }
    public final int mode;
    public String targetHost;
    public int targetPort;
    /**
     * Each call returns a new array, so one built for one host is not changed by later calls.
     */
    public final byte[] buildProbePacket() {
        switch (mode) {
            case 0:
                // NetBIOS node status request
                byte[] data = new byte[50];
                data[0] = (byte) 0x00;
                data[1] = (byte) 0x00;
                data[2] = (byte) 0x00;
                data[3] = (byte) 0x10;
                data[4] = (byte) 0x00;
                data[5] = (byte) 0x01;
                data[6] = (byte) 0x00;
                data[7] = (byte) 0x00;
                data[8] = (byte) 0x00;
                data[9] = (byte) 0x00;
                data[10] = (byte) 0x00;
                data[11] = (byte) 0x00;
                data[12] = (byte) 0x20;
                data[13] = (byte) 0x43;
                data[14] = (byte) 0x4b;
                // Header bytes 0 to 14 plus these 30 positions, 15 to 44, plus trailer bytes 45 to
                // 49 make the 50 bytes.
                for (int i = 15; i < 45; i++) {
                    data[i] = (byte) 65;
                }
                data[45] = (byte) 0x00;
                data[46] = (byte) 0x00;
                data[47] = (byte) 0x21;
                data[48] = (byte) 0x00;
                data[49] = (byte) 0x01;
                return data;
            default:
                byte[] ret = "DIADCHECK".getBytes();
                return ret;
        }
    }

    /**
     * Returns false only when a reply's first four bytes, trimmed, read DIAD; any other reply, a
     * send or receive failure or a timeout returns true. The finally block closes the socket, so
     * probe can run once per socket.
     */
    public boolean probe() {
        boolean isUnicast = true;
        try {
            b = buildProbePacket();
            DatagramPacket diamondPaket =
                    new DatagramPacket((byte[]) b, ((byte[]) b).length,
                            InetAddress.getByName(getTargetHost()), getTargetPort());
            ((DatagramSocket) c).send(diamondPaket);

            DatagramPacket diamondResp =
                    new DatagramPacket((byte[]) a, ((byte[]) a).length);
            ((DatagramSocket) c).receive(diamondResp);

            // getData gives back the whole buffer from a, so the length test below is on the
            // buffer size rather than on how many bytes arrived.
            byte[] receiveDatas = diamondResp.getData();
            AppLog.debug("c", "diamond receive = " + new String(receiveDatas));

            if (receiveDatas.length > 4) {
                StringBuilder sb = new StringBuilder(4);
                for (int i = 0; i < 4; i++) {
                    // Each byte is masked to 0 to 255 and taken as one char, so the prefix
                    // compares as plain ASCII text.
                    sb.append((char) (receiveDatas[i] & 0xFF));
                }
                String diamond_respMagicNum = sb.toString().trim();
                AppLog.debug("c", "magicNum = " + diamond_respMagicNum);
                if (!TextUtils.isEmpty(diamond_respMagicNum) && diamond_respMagicNum.equals("DIAD")) {
                    AppLog.debug("c", "diamond response is " + diamond_respMagicNum);
                    isUnicast = false;
                }
            }
        } catch (IOException e) {
            AppLog.debug("c", "Exception happen");
            e.printStackTrace();
            // The finally block still closes the socket before this value is returned.
            return true;
        } finally {
            g();
        }
        return isUnicast;
    }
    public final String getTargetHost() {
        switch (mode) {
            case 0:
                return targetHost;
            default:
                return targetHost;
        }
    }

    public final int getTargetPort() {
        switch (mode) {
            case 0:
                return targetPort;
            default:
                return targetPort;
        }
    }

    /** Closes the socket in c, if any. */
    public final void g() {
        // instanceof is false for null, so g does nothing when no socket was set.
        if (c instanceof DatagramSocket) {
            ((DatagramSocket) c).close();
        }
    }
}
