package com.elveza.android.sdk.net.socket.protocol.p5504;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;

import java.util.Map;

/** P5504 under its number: a stock's trading sessions of the day. */
public class P5504 extends TradeTimeProtocol {

    public static final SocketField<DataBundle[], Map<String, Object>[]> DATA = TIME_RANGES;
}
