/*
 * Runnable that keeps the CertDownloadService given to its private constructor.
 */
package com.pelsavio.vpn.dryamato;

class DownloadRunnable implements Runnable{

	 final CertDownloadService service;

	 private DownloadRunnable(CertDownloadService service) {
		 this.service = service;
	 }
	@Override
	public void run() {
	}

}
