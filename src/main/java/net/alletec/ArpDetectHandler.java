/*
 * Runs a local-network detection cycle on a Handler's looper. Message 0 sends a UDP probe to port
 * 137 of each address in targetIps, clears earlier results and schedules one TaskRunnable three
 * times. Message 1 interrupts any thread held in probeSlots. targetIps must be filled before
 * message 0 is sent, and each batch of sends opens and closes its own socket through DiamondProbe.
 */
package net.alletec;

import app.log.AppLog;

import app.report.listener.ActivityMessageHandler;

import app.tasks2.TaskRunnable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.airbnb.epoxy.a_2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class ArpDetectHandler extends Handler {
    /**
     * Cleared at each start so results from an earlier cycle do not carry over.
     */
    public ConcurrentHashMap pendingResults;
    public String localIp;
    public ArrayList targetIps;
    public ActivityMessageHandler listener;
    public Context context;
    public int round;
    /**
     * Three slots, recreated at each start; the stop message interrupts the thread held in each
     * slot's d field.
     */
    public a_2[] probeSlots;

    public ArpDetectHandler(Looper looper) {
        super(looper);
    }

    // Sends a probe packet to port 137 of every target address.
    public final void sendArpProbes() {
        // One socket with a one-second receive timeout serves the whole batch, and the finally
        // block closes it through g even when resolving or sending fails. An IOException ends the
        // batch at that address and is only printed.
        DiamondProbe diamondProbe = new DiamondProbe(0);
        try {
            diamondProbe.a = new byte[1024];
            DatagramSocket datagramSocket = new DatagramSocket();
            diamondProbe.c = datagramSocket;
            datagramSocket.setSoTimeout(1000);
            for (int i = 0; i < this.targetIps.size(); i++) {
                diamondProbe.targetHost = (String) this.targetIps.get(i);
                diamondProbe.targetPort = 137;
                // In mode 0 every host gets the same newly built 50-byte packet.
                diamondProbe.b = diamondProbe.buildProbePacket();
                DatagramPacket datagramPacket = new DatagramPacket((byte[]) diamondProbe.b, ((byte[]) diamondProbe.b).length, InetAddress.getByName(diamondProbe.getTargetHost()), diamondProbe.getTargetPort());
                ((DatagramSocket) diamondProbe.c).send(datagramPacket);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            diamondProbe.g();
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        a_2 probeTask;
        switch (msg.what) {
            case 0:
                AppLog.info("ArpDetectHandler", "receive message: start detect");
                sendArpProbes();
                this.pendingResults.clear();
                this.round = 0;
                this.probeSlots = new a_2[3];
                // A single runnable built with this handler is posted three times rather than
                // three separate tasks.
                TaskRunnable taskRunnable = new TaskRunnable(this);
                // Posts after 500 ms, 1000 ms and 3000 ms; just before the third posting a second
                // batch of probes is sent, so every target is probed twice when the start message
                // arrives.
                for (int i = 0; i < this.probeSlots.length; i++) {
                    this.probeSlots[i] = null;
                    if (i == 0) {
                        this.postDelayed(taskRunnable, 500L);
                    } else if (i == 1) {
                        this.postDelayed(taskRunnable, 1000L);
                    } else {
                        sendArpProbes();
                        this.postDelayed(taskRunnable, 3000L);
                    }
                }
                return;
            case 1:
                AppLog.info("ArpDetectHandler", "receive message: stop detect");
                // The lock on this handler is held while walking the slots; each slot whose d
                // holds a thread has that thread interrupted and then cleared.
                synchronized (this) {
                    if (this.probeSlots != null) {
                        for (int i = 0; i < this.probeSlots.length; i++) {
                            probeTask = this.probeSlots[i];
                            Thread thread = (Thread) probeTask.d;
                            if (thread != null) {
                                thread.interrupt();
                                this.probeSlots[i].d = null;
                            }
                        }
                    }
                }
                return;
            default:
                return;
        }
    }
}
