package b;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stand-in for the obfuscated Retrofit callback: a served {@link retrofit2.Callback} whose
 * results arrive as {@code onSuccess} (any HTTP response, its body parsed or null) and
 * {@code onFail} (no response, or a body that could not be parsed).
 */
public interface d<T> extends Callback<T> {

    void onSuccess(b_2<T> call, l<T> response);

    void onFail(b_2<T> call, Throwable t);

    @Override
    default void onResponse(Call<T> call, Response<T> response) {
        onSuccess(b_2.of(call), new l<>(response));
    }

    @Override
    default void onFailure(Call<T> call, Throwable t) {
        onFail(b_2.of(call), t);
    }
}
