/*
 * Serializable model of a stock bar, the board tied to a security or a topic, holding its type,
 * code, name, market, quote flag, exchange and external code. An instance is filled by
 * ParseJSONUtil from JSON, derived from a dotted market code, or built from constructor arguments.
 * Other methods derive display names by trimming a trailing "吧" or mapping two exact names. They
 * also build market-prefixed codes normalized by StockCodeUtil and classify the bar as topic, gray
 * or refer from its type, code and external code.
 */
package com.elveza.android.gubainfo.network.bean;

import android.text.TextUtils;

import com.elveza.android.gubainfo.network.util.ParseJSONUtil;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.StringUtils;
import com.elveza.stock.util.StockCodeUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Guba implements Serializable{
       private static final long serialVersionUID = 1L ;
       private String stockbar_type;
       private String stockbar_code;
       private String stockbar_name;
       private String stockbar_market;
       private String stockbar_quote;
       private String stockbar_exchange;
       private String stockbar_external_code;

       /**
        * Example: "600000.SH" gives market "600000.sh", code "600000", quote "1"; "700.HK" gives
        * code "hk700"; "AAPL.O" gives code "usAAPL", since any suffix other than sh, sz or hk is
        * treated as US. Input without a dot keeps the whole string as the code and leaves quote
        * null. Empty or null input returns a Guba whose fields are all null.
        */
       public static Guba getFromStockMarket(String marketCode, String stockBarName){
        Guba guba = new Guba();
        if(!StringUtils.isEmpty(marketCode)){

            // Only the stored market is lowercased; the code part keeps the caller's case, as in
            // "usAAPL".
            guba.stockbar_market = marketCode.toLowerCase();
            guba.stockbar_name = stockBarName;
            guba.stockbar_type = "";
            if(marketCode.contains(".")) {
                String[] codes = marketCode.split("\\.");
                if("sh".equals(codes[1].toLowerCase()) || "sz".equals(codes[1].toLowerCase()) ) {
                    guba.stockbar_code = codes[0];
                }else if("hk".equals(codes[1].toLowerCase())){
                    guba.stockbar_code = "hk" + codes[0];
                }else{
                    guba.stockbar_code = "us" + codes[0];
                }
                guba.stockbar_quote = "1";
            }else{
                guba.stockbar_code = marketCode;
            }

        }
        return guba;
    }

    /**
     * Null input, or an exception during parsing, returns the fresh empty instance because mGuba
     * is only reassigned when parseString returns.
     */
    public static Guba parseData(JSONObject jsonObject){    	
    	Guba mGuba = new Guba(); 
        if(jsonObject != null){
        	try {
				mGuba = ParseJSONUtil.parseString(jsonObject,
						mGuba);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return mGuba;
    }
    
    public Guba(){  	
    }

    public Guba(String stockbar_type, String stockbar_code, String stockbar_name, String stockbar_market, String stockbar_quote, String stockbar_exchange) {
        this.stockbar_type = stockbar_type;
        this.stockbar_code = stockbar_code;
        this.stockbar_name = stockbar_name;
        this.stockbar_market = stockbar_market;
        this.stockbar_quote = stockbar_quote;
        this.stockbar_exchange = stockbar_exchange;
    }

    public String getStockbar_quote() {
		return stockbar_quote;
	}

	public void setStockbar_quote(String stockbar_quote) {
		this.stockbar_quote = stockbar_quote;
	}

	public String getStockbar_exchange() {
		return stockbar_exchange;
	}

	public void setStockbar_exchange(String stockbar_exchange) {
		this.stockbar_exchange = stockbar_exchange;
	}

    public String getStockbar_external_code() {
        return stockbar_external_code;
    }

    public void setStockbar_external_code(String stockbar_external_code) {
        this.stockbar_external_code = stockbar_external_code;
    }

    public String getStockbar_code() {
        return stockbar_code;
    }

    public void setStockbar_code(String stockbar_code) {
        this.stockbar_code = stockbar_code;
    }

    public String getStockbar_name() {
        return stockbar_name;
    }

    public void setStockbar_name(String stockbar_name) {
        this.stockbar_name = stockbar_name;
    }

    public String getStockbar_market() {
        return stockbar_market;
    }

    public void setStockbar_market(String stockbar_market) {
        this.stockbar_market = stockbar_market;
    }

    public String getStockbar_type() {
        return stockbar_type;
    }

    public void setStockbar_type(String stockbar_type) {
        this.stockbar_type = stockbar_type;
    }

    public String getStockCodeWithMarket(){
        // Uses the stored market string, for example "600000.sh", which the static method turns
        // into "SH600000" before normalizing.
        return StockCodeUtil.normalize(getStockCodeWithMarket(this.stockbar_market));
    }


    public String getStockBarName(){
        // Example: "茅台吧" returns "茅台". A lone "吧" is returned unchanged because of the length
        // check, and null or empty returns "".
        if(StringUtils.isEmpty(this.stockbar_name)){
            return  "";
        }else if(this.stockbar_name.endsWith("吧") && this.stockbar_name.length() >1){
            return this.stockbar_name.substring(0,this.stockbar_name.length()-1);
        }else{
            return  this.stockbar_name;
        }

    }

    @Override
    public String toString() {
        return "Guba [stockbar_type=" + stockbar_type + ", stockbar_code=" + stockbar_code + ", stockbar_name=" + stockbar_name + ", stockbar_market=" + stockbar_market + ", stockbar_quote=" + stockbar_quote
                + ", stockbar_exchange=" + stockbar_exchange + "]";
    }

    public static String getStockCodeWithMarket(String code2){
        // Example: "600000.sh" gives "SH600000" and "700.hk" gives "HK|700". An unknown suffix
        // uppercases both parts and joins them with "|", so "aapl.o" gives "O|AAPL". For a known
        // suffix the code keeps its case. A value with no dot, or with more than one dot, comes
        // back unchanged, and null gives null.
        String sin = code2;
        if(code2 == null){
            sin = null;
        }else {
            if(code2.contains(".")) {
                String[] codes = code2.split("\\.");
                if(codes != null && codes.length == 2){
                    if("sh".equals(codes[1].toLowerCase()) || "sz".equals(codes[1].toLowerCase()) || "bi".equals(codes[1].toLowerCase()) || "bk".equals(codes[1].toLowerCase()) || "so".equals(codes[1].toLowerCase()) || "fo".equals(codes[1].toLowerCase()) ) {
                        sin = codes[1].toUpperCase() + codes[0];
                    }else {
                        //未知，就放在这里
                        sin = codes[1].toUpperCase() + "|" + codes[0].toUpperCase();
                    }
                }

            }
        }
        return sin;
    }

    public boolean isTopic(){
        // A type of "201" marks a topic once the version code reaches the threshold; below it,
        // "10" does. The threshold is 53 for the one package name checked and 11 for any other.
        String currPackage = AppContext.getContext().getPackageName();
        boolean isTopic = false;
        if ("com.elveza.android.berlin".equals(currPackage)){
            isTopic = DeviceInfo.getVersionCode() >= 53 ? "201".equals(stockbar_type) : "10".equals(stockbar_type);
        }else {
            isTopic = DeviceInfo.getVersionCode() >= 11 ? "201".equals(stockbar_type) : "10".equals(stockbar_type);
        }
        return isTopic;
    }

    public boolean isGray(){
       // True for a null or empty code, which is the case for a Guba made by getFromStockMarket
       // from empty input.
       return TextUtils.isEmpty(stockbar_code);
    }

    public String getStockBarNameFormat() {
        // Unlike getStockBarName, only these two exact names lose their suffix, and null stays
        // null.
        if(stockbar_name == null){
            return null;
        }else if(stockbar_name.equals("转发吧")){
            return "转发";
        }else if(stockbar_name.equals("投资组合吧")){
            return "投资组合";
        }else {
            return stockbar_name;
        }
    }

    public boolean isRefer() {
        // The match ignores case, and a null external code gives false.
        return "zf".equalsIgnoreCase(stockbar_external_code);
    }
}
