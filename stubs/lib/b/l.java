package b;

import retrofit2.Response;

/** Stand-in for the obfuscated Retrofit response: hands on to a served {@link retrofit2.Response}. */
public final class l<T> {

    private final Response<T> response;

    public l(Response<T> response) {
        this.response = response;
    }

    /** The HTTP status code. */
    public int a() {
        return response.code();
    }

    /** The parsed body, or null when the status was not 2xx. */
    public T d() {
        return response.body();
    }
}
