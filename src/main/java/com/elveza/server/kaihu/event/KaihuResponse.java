package com.elveza.server.kaihu.event;

/**
 * The answer of a phone-login request, posted on the event bus from the main thread: the request
 * it answers, its kind (22002 SMS code, 22003 login, 22004 picture code needed, 22005 voice
 * code, 22006 phone bound), whether it succeeded, its code, status and message, its data and extra values.
 */
public class KaihuResponse {
    public int requestId;
    public int type;
    public boolean success;
    public int code;
    public int status;
    public String message;
    public Object data;
    public Object ext;

    public KaihuResponse(int requestId, int type) {
        this.requestId = requestId;
        this.type = type;
    }
}
