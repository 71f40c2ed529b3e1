package com.elveza.server.kaihu.api;

/**
 * The phone login: a code sent by SMS (or read out by a voice call) to a phone, and the fund
 * accounts of the phone once the code is given. Each request is answered by a
 * {@link com.elveza.server.kaihu.event.KaihuResponse}.
 */
public interface KaihuApi {

    /** A request sent, known by its id. */
    class Call {
        public final int id;

        public Call(int id) {
            this.id = id;
        }
    }

    Call requestSmsCode(String baseUrl, String phone, String signature, String a, String b, String randKey, String imageCode);

    Call checkNeedPvCode(String baseUrl, String phone);

    Call requestVoiceCode(String baseUrl, String phone);

    Call login(String baseUrl, String phone, String smsCode, String platform, String deviceId, String reserved);

    /** Binds the phone to the trade account once the code is given (answered as kind 22006). */
    Call bindMobile(String baseUrl, String phone, String smsCode, String type, String platform, String deviceId, String reserved);
}
