package b;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stand-in for the obfuscated Retrofit call type that the app's services return: a served
 * {@link retrofit2.Call} with {@code a(callback)} for {@code enqueue}. Calls come from
 * {@link ServiceProxy}, or from Retrofit itself (wrapped by {@link #of}).
 */
public interface b_2<T> extends Call<T> {

    /** Runs the call in the background and reports to the callback on the main thread. */
    default void a(d<T> callback) {
        enqueue(callback);
    }

    /** The call as a b_2: itself when it is one, else a b_2 that hands each method on to it. */
    static <T> b_2<T> of(final Call<T> call) {
        if (call instanceof b_2) {
            return (b_2<T>) call;
        }
        return new b_2<T>() {
            @Override
            public Response<T> execute() throws IOException {
                return call.execute();
            }

            @Override
            public void enqueue(Callback<T> callback) {
                call.enqueue(callback);
            }

            @Override
            public boolean isExecuted() {
                return call.isExecuted();
            }

            @Override
            public void cancel() {
                call.cancel();
            }

            @Override
            public boolean isCanceled() {
                return call.isCanceled();
            }

            @Override
            public b_2<T> clone() {
                return of(call.clone());
            }

            @Override
            public Request request() {
                return call.request();
            }

            @Override
            public Timeout timeout() {
                return call.timeout();
            }
        };
    }
}
