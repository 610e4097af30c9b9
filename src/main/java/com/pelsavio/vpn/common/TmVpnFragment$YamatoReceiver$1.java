package com.pelsavio.vpn.common;

/**
 * Runs after the fragment unbound from the old VPN host because a newer VPN was announced: it
 * starts the local VPN service again and binds to whichever host now owns the VPN.
 */
class TmVpnFragment$YamatoReceiver$1 implements Runnable {
   final TmVpnFragment$YamatoReceiver this$1;

   TmVpnFragment$YamatoReceiver$1(TmVpnFragment$YamatoReceiver receiver) {
      this.this$1 = receiver;
   }

   @Override
   public void run() {
      this.this$1.this$0.startTmVpnService();
   }
}
