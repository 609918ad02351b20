/*
 * Defines a Binder IPC contract of six push-control calls. Stub is the receiving side: onTransact
 * checks the interface token, reads the arguments in a fixed order and calls the matching abstract
 * method. Proxy is the calling side: it writes the token and the arguments into a Parcel,
 * transacts with the remote binder, and then reads the reply's exception header. asInterface
 * chooses between the two, returning the local stub when caller and service share a process and a
 * Proxy otherwise.
 */
package ctrip.android.pushsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PushInterface extends IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements PushInterface {
		/**
		 * The proxy writes this string as the interface token, and enforceInterface checks it on
		 * receipt, so both sides must use the same value.
		 */
		private static final String DESCRIPTOR = "ctrip.android.pushsdk.PushInterface";
		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registering this object lets queryLocalInterface return it for same-process callers,
			// which is how asInterface skips the proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an PushInterface interface,
		 * generating a proxy if needed.
		 */
		public static PushInterface asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A local match means calls become direct Java calls; otherwise the remote binder is
			// wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof PushInterface))) {
				return ((PushInterface) iin);
			}
			return new PushInterface.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Each case reads arguments in the same order and types that the matching Proxy method
			// writes them. Changing one side without the other shifts every later value.
			switch (code) {
				case INTERFACE_TRANSACTION: {
					// Answers a descriptor query by writing the descriptor string.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_registerApp: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					this.registerApp(_arg0);
					// Writes the success header that the proxy's readException consumes.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_reportApp: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					java.lang.String _arg1;
					_arg1 = data.readString();
					this.reportApp(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_enableLog: {
					data.enforceInterface(DESCRIPTOR);
					boolean _arg0;
					// Booleans travel as ints: any nonzero value becomes true, matching the
					// proxy's 1 or 0.
					_arg0 = (0 != data.readInt());
					this.enableLog(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setEnv: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					java.lang.String _arg1;
					_arg1 = data.readString();
					java.lang.String _arg2;
					_arg2 = data.readString();
					java.lang.String _arg3;
					_arg3 = data.readString();
					this.setEnv(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_registerNotification: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					java.lang.String _arg1;
					_arg1 = data.readString();
					java.lang.String _arg2;
					_arg2 = data.readString();
					this.registerNotification(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setServerConfig: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					int _arg1;
					_arg1 = data.readInt();
					this.setServerConfig(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
			}
			// Codes not handled above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Used only when the binder belongs to another process; it holds the remote binder and
		 * marshals every call through it.
		 */
		private static class Proxy implements PushInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void registerApp(java.lang.String acid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(acid);
					// Flag 0 makes the call synchronous, so transact blocks until the remote side
					// returns. readException then rethrows any exception reported in the reply.
					mRemote.transact(Stub.TRANSACTION_registerApp, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					// Both Parcels come from a pool and are recycled in finally, so they return to
					// the pool even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			public void reportApp(java.lang.String deviceToken, java.lang.String appID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceToken);
					_data.writeString(appID);
					mRemote.transact(Stub.TRANSACTION_reportApp, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void enableLog(boolean enable) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// true is sent as 1 and false as 0.
					_data.writeInt(((enable) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_enableLog, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setEnv(int env, java.lang.String appVersion, java.lang.String sourceId, java.lang.String auth) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Order on the wire is the int env, then appVersion, sourceId and auth,
					// matching the reads in the setEnv case.
					_data.writeInt(env);
					_data.writeString(appVersion);
					_data.writeString(sourceId);
					_data.writeString(auth);
					mRemote.transact(Stub.TRANSACTION_setEnv, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void registerNotification(java.lang.String iconName, java.lang.String title, java.lang.String description) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(iconName);
					_data.writeString(title);
					_data.writeString(description);
					mRemote.transact(Stub.TRANSACTION_registerNotification, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setServerConfig(java.lang.String serverIP, int serverPort) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(serverIP);
					_data.writeInt(serverPort);
					mRemote.transact(Stub.TRANSACTION_setServerConfig, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION: setServerConfig +0, registerApp +1,
		 * enableLog +2, setEnv +3, reportApp +4, registerNotification +5. Each must stay unique,
		 * and both processes must agree on them.
		 */
		static final int TRANSACTION_registerApp = (IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_reportApp = (IBinder.FIRST_CALL_TRANSACTION + 4);

		static final int TRANSACTION_enableLog = (IBinder.FIRST_CALL_TRANSACTION + 2);

		static final int TRANSACTION_setEnv = (IBinder.FIRST_CALL_TRANSACTION + 3);

		static final int TRANSACTION_registerNotification = (IBinder.FIRST_CALL_TRANSACTION + 5);

		static final int TRANSACTION_setServerConfig = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void registerApp(java.lang.String acid) throws RemoteException;

	public void reportApp(java.lang.String deviceToken, java.lang.String appID) throws RemoteException;

	public void enableLog(boolean enable) throws RemoteException;

	public void setEnv(int env, java.lang.String appVersion, java.lang.String sourceId, java.lang.String auth) throws RemoteException;

	public void registerNotification(java.lang.String iconName, java.lang.String title, java.lang.String description) throws RemoteException;

	public void setServerConfig(java.lang.String serverIP, int serverPort) throws RemoteException;
}
