/*
 * Binder interface with one call, sendBundle, that sends a Bundle and returns an int. asInterface
 * returns a same-process implementation directly when the binder has one under the interface
 * descriptor. Otherwise it wraps the binder in ReceiverServiceProxy, which writes the Bundle into
 * a Parcel and runs transaction 1.
 */
package app.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface ReceiverService extends IInterface {
    int sendBundle(Bundle bundle);

    abstract class ReceiverServiceStub extends Binder implements ReceiverService {
        public static final int defaultResult;

        public static ReceiverService asInterface(IBinder iBinder) {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ReceiverService)) {
                return new ReceiverServiceProxy(iBinder);
            }
            return (ReceiverService) queryLocalInterface;
        }

        public static final class ReceiverServiceProxy implements ReceiverService {
            public IBinder remote;

            public ReceiverServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final int sendBundle(Bundle bundle) {
                try {
                    Parcel obtain = Parcel.obtain();
                    Parcel obtain2 = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                        // The 1 marks a non-null Bundle ahead of its contents, the usual layout
                        // for a Parcelable argument; a null bundle throws at writeToParcel.
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                        if (!this.remote.transact(1, obtain, obtain2, 0)) {
                            int i = ReceiverServiceStub.defaultResult;
                        }
                        // readException rethrows any exception the remote side wrote into the
                        // reply, before the int result is read.
                        obtain2.readException();
                        return obtain2.readInt();
                    } finally {
                        // Both parcels return to the pool even when the transaction throws.
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (Throwable th) {
                    // The caller receives the original throwable, RemoteException included,
                    // unwrapped; the RuntimeException return type only lets this line compile as a
                    // throw.
                    throw rethrow(th);
                }
            }

            // Rethrows any throwable, checked or not, without declaring it.
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }

        static {
            defaultResult = 0;
        }
    }
}
