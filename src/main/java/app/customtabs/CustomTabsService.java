/*
 * Declares a Binder interface with three calls (warmup, newSession, mayLaunchUrl) and a
 * client-side Proxy2 that turns each call into a Binder transaction on a remote IBinder. Each
 * proxy method takes two pooled Parcels, writes the interface token and its arguments into the
 * request, and calls transact with its own code (2 for warmup, 3 for newSession, 4 for
 * mayLaunchUrl). It then reads the reply's exception header followed by an int, where nonzero
 * means true. Both parcels are recycled in a finally block, and any throwable, including the
 * checked RemoteException, is passed on unchanged through rethrow.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import tabs.CustomTabsCallback;

/**
 * Binder interface of a Custom Tabs service.
 */
public interface CustomTabsService extends IInterface {
    boolean warmup();

    boolean newSession(CustomTabsCallback customTabsCallback);

    boolean mayLaunchUrl(BlockUserFetch blockUserFetch, Uri uri, Bundle bundle);

    /**
     * Stub is the Binder-side base, and its only contents here are the flags constant and the
     * Proxy2 client class.
     */
    abstract class Stub extends Binder implements CustomTabsService {
        /**
         * A flags value of 0 makes transact a blocking call that waits for the reply parcel, which
         * the proxy methods need before they can read a result.
         */
        public static final int DEFAULT_FLAGS = 0;

        public static final class Proxy2 implements CustomTabsService{
            /**
             * The remote process's binder, which every proxy call targets and which asBinder
             * returns as is.
             */
            public android.os.IBinder remote;

            public Proxy2(android.os.IBinder abinder)
            {
                this.remote = abinder;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return remote;
            }

            @Override
            public boolean mayLaunchUrl(BlockUserFetch blockUserFetch, Uri uri, Bundle bundle) {
                try
                {
                    int defaultFlags;
                    // parcel carries the request and parcel1 receives the reply; both come from
                    // the Parcel pool and are recycled in the finally block even when transact or
                    // readException throws.
                    android.os.Parcel parcel = android.os.Parcel.obtain();
                    android.os.Parcel parcel1 = android.os.Parcel.obtain();
                    try
                    {
                        // The token goes first so the receiving side can check the interface
                        // descriptor before it unmarshals any argument.
                        parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                        parcel.writeStrongBinder(blockUserFetch == null ? null : (BlockUserFetch.Holder) blockUserFetch);
                        // Each optional argument is preceded by a presence int, 1 then the value
                        // or just 0, so a null uri writes a single 0 and the reader knows to skip
                        // it.
                        if(uri != null)
                        {
                            parcel.writeInt(1);
                            uri.writeToParcel(parcel, DEFAULT_FLAGS);
                        }
                        else
                            parcel.writeInt(0);
                        if(bundle != null)
                        {
                            parcel.writeInt(1);
                            bundle.writeToParcel(parcel, DEFAULT_FLAGS);
                        }
                        else
                            parcel.writeInt(0);
                        parcel.writeTypedList(null);
                        defaultFlags = DEFAULT_FLAGS;
                        if(!remote.transact(4, parcel, parcel1, defaultFlags)) ;
                        // The reply starts with an exception header, so this must be read before
                        // the result int; if the remote side threw, the exception is raised here
                        // and the int is never read.
                        parcel1.readException();
                        boolean flag;
                        // Any nonzero reply int maps to true, for example 1 gives true and 0 gives
                        // false.
                        if(parcel1.readInt() != 0)
                            flag = true;
                        else
                            flag = false;
                        return flag;
                    }
                    finally
                    {
                        parcel1.recycle();
                        parcel.recycle();
                    }
                }
                catch(Throwable throwable)
                {
                    // Passes RemoteException and other checked throwables on unchanged, even
                    // though the interface methods declare none.
                    throw rethrow(throwable);
                }
            }

            @Override
            public boolean newSession(CustomTabsCallback customtabscallback)
            {
                try
                {
                    android.os.Parcel parcel = android.os.Parcel.obtain();
                    android.os.Parcel parcel1 = android.os.Parcel.obtain();
                    boolean flag = false;
                    try
                    {
                        parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                        // The callback goes in as a strong binder, so the remote side holds a live
                        // reference it can call back through.
                        parcel.writeStrongBinder(customtabscallback);
                        int defaultFlags;

                        defaultFlags = DEFAULT_FLAGS;
                        if(!remote.transact(3, parcel, parcel1, defaultFlags)) ;
                        parcel1.readException();
                        if(parcel1.readInt() != 0)
                            flag = true;
                        return flag;
                    }
                    finally
                    {
                        parcel1.recycle();
                        parcel.recycle();
                    }
                }
                catch(Throwable throwable)
                {
                    throw rethrow(throwable);
                }
            }

            @Override
            public boolean warmup()
            {
                try
                {
                    android.os.Parcel parcel = android.os.Parcel.obtain();
                    android.os.Parcel parcel1 = android.os.Parcel.obtain();
                    boolean flag = false;
                    try
                    {
                        parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                        // Warmup's only argument after the token is a long 0.
                        parcel.writeLong(0L);
                        int defaultFlags;

                        defaultFlags = DEFAULT_FLAGS;
                        if(!remote.transact(2, parcel, parcel1, defaultFlags)) ;
                        parcel1.readException();
                        if(parcel1.readInt() != 0)
                            flag = true;

                        return flag;
                    }
                    finally
                    {
                        parcel1.recycle();
                        parcel.recycle();
                    }
                }
                catch(Throwable throwable)
                {
                    throw rethrow(throwable);
                }
            }

            // Rethrows any throwable without declaring it.
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The cast to T is erased at runtime, so it never fails and the original throwable
                // propagates as is; the RuntimeException return type only lets callers write throw
                // rethrow(...) so the compiler treats the catch branch as ending.
                throw (T) thrown;
            }
        }
    }
}
