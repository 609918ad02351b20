/*
 * Checked exception for malformed push protocol data; its constructors are package-private, so
 * only classes in this package can create it.
 */
package ctrip.android.pushsdk.connect;

public class ProtocolException extends Exception {
	ProtocolException() {
		super();
	}

	ProtocolException(String detailMessage) {
		super(detailMessage);
	}

	ProtocolException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	ProtocolException(Throwable throwable) {
		super(throwable);
	}
}
