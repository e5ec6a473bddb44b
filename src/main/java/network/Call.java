package network;

import okhttp3.Request;

/**
 * Contract for a single HTTP request: run it synchronously, enqueue it with a Callback, cancel it,
 * or clone it.
 */
public interface Call<T> extends Cloneable {
    Request request();

    retrofit2.Response<T> execute();

    void enqueue(Callback<T> callback);

    void cancel();

    boolean isCanceled();

    Call<T> clone();
}
