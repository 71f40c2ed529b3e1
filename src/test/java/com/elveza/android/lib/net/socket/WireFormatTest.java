/*
 * Checks the socket wire format by encoding a DataBundle's map with ParserUtil.encode, decoding it
 * with ParserUtil.decode and reading the result through SocketField keys. The round trip covers a
 * field list, a string array, a list and an array of nested bundles, a result code and a long
 * beyond int range. A second test fills a decoded map by hand and checks that each field converts
 * the stored number to its own type. A third test checks that encode refuses a value with no wire
 * form.
 */
package com.elveza.android.lib.net.socket;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.lib.net.socket.parser.ParserUtil;
import com.elveza.android.sdk.net.socket.protocol.nature.NatureFields;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5058.Protocol5058Fields;
import com.elveza.android.sdk.net.socket.protocol.p5065.P5065Protocol;
import com.elveza.android.sdk.net.socket.protocol.p5065.dto.ResultCode;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;

import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The wire format's encoding rules and the fields' reading of decoded values. */
public class WireFormatTest {

    /**
     * The decoded map is wrapped in a new DataBundle, so reads go through the same field
     * conversion as data received from the socket.
     */
    private static DataBundle roundTrip(DataBundle bundle) throws IOException {
        return new DataBundle(ParserUtil.decode(ParserUtil.encode(bundle.asMap())));
    }

    @Test
    public void valuesComeBackAsTheFieldsTypes() throws IOException {
        // The same row is sent both as a list element and as an array element, so nested bundles
        // are checked in both containers.
        DataBundle row = new DataBundle().put(StockListRequest.STOCK_CODE, "SZ000001").put(StockListRequest.DECIMAL, (short) 2);
        DataBundle sent = new DataBundle()
                .put(StockListRequest.REQUEST_FIELDS, new SocketField[]{StockListRequest.STOCK_CODE, StockListRequest.PRICE})
                .put(StockListRequest.STOCK_CODES, new String[]{"SH600000", "SZ000001"})
                .put(StockListRequest.RESULT_LIST, Arrays.asList(row))
                .put(P5065Protocol.RESULT_CODE, ResultCode.FAILED)
                .put(Protocol5058Fields.DEAL_LIST, new DataBundle[]{row})
                .put(StockListRequest.NET_INFLOW, 5_000_000_000L);

        DataBundle got = roundTrip(sent);

        // a field list goes as its wire names (so aliases name the same field)
        assertEquals(Arrays.asList("CODE", "PRICE"), got.asMap().get("FIELDS"));
        // The array is written under STOCK_CODES and read under CODE_LIST, so this assertion holds
        // only if both fields name the same wire key; the rows likewise go out under RESULT_LIST
        // and come back under STOCK_LIST.
        assertArrayEquals(new String[]{"SH600000", "SZ000001"}, got.get(StockListRequest.CODE_LIST));
        List<DataBundle> rows = got.get(StockListRequest.STOCK_LIST);
        assertEquals("SZ000001", rows.get(0).get(StockListRequest.KEY_CODE));
        assertEquals((short) 2, (short) rows.get(0).get(StockListRequest.KEY_DECIMALS));
        assertEquals(ResultCode.FAILED, got.get(P5065Protocol.RESULT_CODE));
        // Besides coming back as the same constant, FAILED must carry the value -1 after decoding.
        assertEquals(-1, got.get(P5065Protocol.RESULT_CODE).toValue());
        assertEquals("SZ000001", got.get(Protocol5058Fields.DEAL_LIST)[0].get(StockListRequest.STOCK_CODE));
        // 5,000,000,000 is above the int maximum of 2,147,483,647, so this shows that the value
        // was not narrowed on the way.
        assertEquals(5_000_000_000L, got.get(StockListRequest.NET_INFLOW).longValue());
    }

    @Test
    public void numbersAreReadInTheWidthOfTheField() {
        Map<String, Object> decoded = new HashMap<>();
        // One Integer 3 is read as a Short through REQUEST_START_INDEX and as an Integer through
        // START_POS; a Long 20 is read as a Short, and a short 2 is read as PushType.PUSH_REQUEST.
        decoded.put("START", 3);
        decoded.put("COUNT", 20L);
        decoded.put("PUSH_TYPE", (short) 2);
        DataBundle got = new DataBundle(decoded);
        assertEquals(Short.valueOf((short) 3), got.get(StockListRequest.REQUEST_START_INDEX));
        assertEquals(Integer.valueOf(3), got.get(StockListRequest.START_POS));
        assertEquals(Short.valueOf((short) 20), got.get(StockListRequest.REQUEST_COUNT));
        assertEquals(PushType.PUSH_REQUEST, got.get(NatureFields.PUSH_TYPE));
        // A field with no entry in the map reads as null rather than throwing.
        assertNull(got.get(StockListRequest.STOCK_CODE));
    }

    @Test(expected = IOException.class)
    public void valueWithoutWireFormIsRefused() throws IOException {
        // A plain Object has no encoding, so encode must throw IOException instead of writing
        // anything.
        ParserUtil.encode(Collections.singletonMap("X", new Object()));
    }
}
