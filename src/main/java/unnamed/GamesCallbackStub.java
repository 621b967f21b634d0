/*
 * Binder stub that serves one of two callback roles, fixed by the constructor. Kind 0 answers
 * transaction 1001 by writing back a stored parcelable payload. Kind 1 handles transaction 2: it
 * reads a status and a connect result, then completes a task with them.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GamesCallbackStub extends BinderStub {
	public final int kind;
	public final Object callback;

	public GamesCallbackStub(ParcelablePayload payload) {
		super("com.google.android.gms.games.internal.IGamesClient", 3);
		this.kind = 0;
		this.callback = payload;
	}

	@Override
	public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
		switch (this.kind) {
			case 0:
				// Returning false reports any other transaction code as not handled by this stub.
				if (code != 1001) {
					return false;
				}
				ParcelablePayload payload = (ParcelablePayload) this.callback;
				reply.writeNoException();
				int flag = ParcelHelper.flag;
				// The 1 written before the payload marks a non-null parcelable in the reply.
				reply.writeInt(1);
				payload.writeToParcel(reply, 1);
				return true;
			default:
				if (code != 2) {
					return false;
				}
				Status status = (Status) ParcelHelper.readTypedObject(data, Status.CREATOR);
				ConnectResult result = (ConnectResult) ParcelHelper.readTypedObject(data, ConnectResult.CREATOR);
				ParcelHelper.checkNoRemainingData(data);
				TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.callback;
				// A null result means failure, so the status is wrapped in ApiException; otherwise
				// the task succeeds with the result.
				if (result == null) {
					taskCompletionSource.setException(new ApiException(status));
				} else {
					taskCompletionSource.setResult(result);
				}
				return true;
		}
	}

	public GamesCallbackStub(ConnectClient client, TaskCompletionSource taskCompletionSource) {
		super("com.google.android.gms.games.internal.connect.IGamesConnectCallbacks", 3);
		this.kind = 1;
		this.callback = taskCompletionSource;
	}
}
