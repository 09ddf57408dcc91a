// Stand-in for the Gprinter SDK's print service interface (AIDL); the service runs in the app's process.
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {
	int getPrinterConnectStatus(int printerId) throws RemoteException;

	int getPrinterCommandType(int printerId) throws RemoteException;

	void queryPrinterStatus(int printerId, int timeout, int requestCode) throws RemoteException;

	int sendLabelCommand(int printerId, String b64) throws RemoteException;

	abstract class Stub extends Binder implements GpService {
		public static GpService asInterface(IBinder binder) {
			return binder instanceof GpService ? (GpService) binder : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
