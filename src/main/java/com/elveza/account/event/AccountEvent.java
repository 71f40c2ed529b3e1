package com.elveza.account.event;

/**
 * The passport's answer to an account request, on the event bus: the request's type (1007
 * token refresh, 1008 password check, 1009 PI sign-in, 1010 password sign-in, 1015 user info,
 * 1018 account status, 1019 sign-in with an api context, 1020 avatar upload), its id, the answer's
 * text, the data read from it and what the request was sent with.
 */
public class AccountEvent {

    private final int type;
    private final int requestId;
    private final String response;
    private final Object params;
    private final boolean networkError;
    private int resultCode;
    private Object data;

    public AccountEvent(int type, int requestId, String response, Object params, boolean networkError) {
        this.type = type;
        this.requestId = requestId;
        this.response = response;
        this.params = params;
        this.networkError = networkError;
    }

    public int getType() {
        return type;
    }

    public int getRequestType() {
        return type;
    }

    public int getCode() {
        return type;
    }

    public int getRequestId() {
        return requestId;
    }

    /** The passport's answer as text (JSON). */
    public Object getResponse() {
        return response;
    }

    /** What the request was sent with (for example the account name and password). */
    public Object getParams() {
        return params;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    /** 0 when the answer was read into {@link #getData()}. */
    public int getResultCode() {
        return resultCode;
    }

    public Object getData() {
        return data;
    }

    public AccountEvent result(int resultCode, Object data) {
        this.resultCode = resultCode;
        this.data = data;
        return this;
    }
}
