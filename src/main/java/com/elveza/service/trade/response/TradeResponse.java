/*
 * Base for trade responses. parse reads a short function id, then a short length and that many
 * body bytes, and passes the body to the subclass's parseResponse through a TradeDataReader.
 * Subclasses call parseCommon first to read the fixed header: session id, message and status.
 * Status 0 means success and -99 means a timeout, which also sends a local broadcast. funcId is
 * set before parseResponse runs, so subclasses can branch on it.
 */
package com.elveza.service.trade.response;

import android.content.Intent;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 交易响应包的基类，所有具体的响应包都继承自此类
 */
public abstract class TradeResponse extends BaseResponse {

    protected String sessionId;

    /**
     * Signed byte read by parseCommon: 0 means success and -99 means timeout.
     */
    protected byte status;

    public String message;

    protected short funcId;

    public void parse(TradeNetworkResponse response) {
        this.funcId = response.readShort();
        // The body length follows the function id in the stream, so these two reads must stay in
        // this order.
        byte bf[] = response.readBytes(response.readShort());
        TradeDataReader request = new TradeDataReader(bf);
        parseResponse(request);
        request.close();
    }

    public void log() {
        Logger.log(getClass().getSimpleName(), describe());
    }

    public String describe() {
        return "mSessionId= " + sessionId + ",mMessage= " + message + ",mStatus= " + status;
    }

    public short getFuncId() {
        return funcId;
    }

    public short getFunctionId() {
        return getFuncId();
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return status == 0;
    }

    public boolean isTimeout() {
        return status == -99;
    }

    public boolean isSessionTimeout() {
        return isTimeout();
    }

    public byte getCode() {
        return status;
    }

    public List getData() {
        return getList();
    }

    /**
     * Reads fixed-width fields: 64 bytes of session id and 255 of message, each GBK-decoded and
     * trimmed, then one status byte. The bytes are consumed before decoding, so a failed decode
     * leaves that field unchanged but keeps the reader aligned.
     */
    public void parseCommon(TradeDataReader response) {
        try {
            sessionId = TradeRule.toGbkString(response.readBytes(64)).trim();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            message = TradeRule.toGbkString(response.readBytes(255)).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The int from read is narrowed to a byte, so 157 becomes -99 and triggers the timeout
        // branch.
        status = (byte) response.read();

        if (status == -99) {
            try {
                LocalBroadcastUtil.sendBroadcast(AppContext.getContext(), createTimeoutIntent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public abstract void parseResponse(TradeDataReader response);

    protected Intent createTimeoutIntent() {
        final Intent intent = new Intent("com.elveza.trade.login.outtime.fragment.action");
        intent.putExtra("istimeout", true);
        // The login_funcid extra is filled with the current user's id from UserInfo.
        intent.putExtra("login_funcid", UserInfo.getInstance().getUser().getUserId());
        return intent;
    }

    public byte getStatus() {
        return status;
    }

    /**
     * Returns null here. Subclasses override it to expose their records, and getData returns the
     * same result.
     */
    public List getList() {
        return null;
    }

    public String getSessionId() {
        return sessionId;
    }
}
