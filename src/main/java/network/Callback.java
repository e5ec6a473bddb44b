/*
 * Receives the outcome of an enqueued Call, which is either a response or the failure that
 * prevented one.
 */
package network;

public interface Callback<T> {
    void onResponse(Call<T> call, retrofit2.Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
