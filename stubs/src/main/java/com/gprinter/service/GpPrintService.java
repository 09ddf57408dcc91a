// Stand-in for the Gprinter SDK's print service: no printer is ever attached, so every port reports "not connected".
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

public class GpPrintService extends Service {
	public static final int STATE_NONE = 0;
	public static final int STATUS_OFFLINE = 1;

	private final GpService.Stub binder = new GpService.Stub() {
		@Override
		public int getPrinterConnectStatus(int printerId) {
			return STATE_NONE;
		}

		@Override
		public int getPrinterCommandType(int printerId) {
			return 0;
		}

		@Override
		public void queryPrinterStatus(int printerId, int timeout, int requestCode) {
			// This answers "offline" at once as a broadcast and ignores the timeout, instead of
			// asking a printer.
			Intent intent = new Intent("device.real.status");
			intent.putExtra("action.printer.request_code", requestCode);
			intent.putExtra("action.printer.real.status", STATUS_OFFLINE);
			sendBroadcast(intent);
		}

		@Override
		public int sendLabelCommand(int printerId, String b64) {
			return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
