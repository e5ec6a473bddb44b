/*
 * Client-side binder proxy for the install referrer service: getInstallReferrer writes the request
 * bundle into a parcel, makes a blocking transaction and reads back an optional reply bundle. Both
 * parcels are recycled on every path: the request in the finally block, and the reply either on
 * failure or after it has been read.
 */
package app.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import aidl.BaseProxy;
import aidl.BaseStub;
import aidl.Codecs;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    public abstract class Stub extends BaseStub implements InstallReferrerService {
        public static final int STUB_MARKER = 0;

        public static final class Proxy2 extends BaseProxy implements InstallReferrerService {
            public Proxy2(IBinder iBinder) {
                super(iBinder);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                obtain.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                int marker = Codecs.INIT_MARKER;
                // The 1 says that a non-null bundle follows, the same marker convention used for
                // the reply; a null argument throws at writeToParcel.
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
                Parcel obtain2 = Parcel.obtain();
                try {
                    // Code 1 selects the remote method, and flag 0 blocks until the reply is
                    // filled; readException rethrows any exception the service wrote into the
                    // reply.
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } catch (RuntimeException | RemoteException e) {
                    obtain2.recycle();
                    throw e;
                } finally {
                    obtain.recycle();
                }
                Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
                // A leading 0 marks a null bundle in the reply.
                Bundle bundle2 = (Bundle) (obtain2.readInt() == 0 ? null : (Parcelable) creator.createFromParcel(obtain2));
                obtain2.recycle();
                return bundle2;
            }
        }
    }
}
