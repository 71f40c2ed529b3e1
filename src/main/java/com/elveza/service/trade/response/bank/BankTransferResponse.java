/*
 * Parses the replies to bank and cash-account functions. The constructor runs the inherited parse,
 * and parseResponse reads the common header and then picks a record layout by funcId. 0x191 and
 * 0x195 fill banks, 0x193 and 0x7db fill dayAccounts, while 0x192 and 0x194 store single strings
 * and then log them. Each layout is a count followed by that many fixed-width GBK fields. The
 * getters return whatever the chosen branch left, and the fields of other branches stay null.
 */
package com.elveza.service.trade.response.bank;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.util.log.Logger;
import com.elveza.service.trade.bean.Bank;
import com.elveza.service.trade.bean.BankDayAccount;
import com.elveza.service.trade.bean.BankTransfer;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.response.TradeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金查询响应包的处理类
 */
public class BankTransferResponse extends TradeResponse {
    /**
     * These three are set only by function 0x194 (404). Each record overwrites them, so only the
     * last record survives.
     */
    private String serialNo;
    private String bankName;
    private String remark;

    /**
     * Set only by function 0x192 (402), and likewise keeps only the last record.
     */
    private String transferResult;//转账结果
    private List<BankTransfer> transfers;

    /**
     * Filled by 0x193 with daily records or by 0x7db with history records. Each record's queryType
     * tells which.
     */
    private List<BankDayAccount> dayAccounts;


    /**
     * Filled by 0x191 or 0x195, whose record layouts differ.
     */
    private List<Bank> banks;

    /**
     * Parsing runs inside the constructor, so the object is already filled, or partly filled, when
     * it is returned. A funcId with no branch reads only the header and leaves every list null.
     */
    public BankTransferResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    public void parseResponse(TradeDataReader response) {
        try {
            // The header must be read first because the body fields follow it in the stream.
            parseCommon(response);

            // 0x192 is 402. Each of count records is 255 bytes, and transferResult ends as the
            // last record's text. It stays null when count is 0.
            if (funcId == 0x192) {//查询转账余额
                int count = response.readInt();
                for (int i = 0; i < count; i++) {
                    transferResult = TradeRule.toGbkString(response.readBytes(255)).trim();
                    Logger.log("TradeRespBankTransferBody", count + ">>>>>>>" + transferResult);
                }
                log();
            } else if (funcId == 0x193) {//当日资金查询
                // The list is created before the count is read, so a count of 0 gives an empty
                // list, not null.
                dayAccounts = new ArrayList<BankDayAccount>();
                //查询返回的资金流水列表
                int count = response.readInt();
                // Each record takes 786 bytes of text: 32+32+16+4+32+32+32+255+32+32+255+32. The
                // widths must match the sender exactly, since one wrong width shifts every later
                // field and record.
                for (int i = 0; i < count; i++) {
                    BankDayAccount dayAccount = new BankDayAccount();
                    dayAccount.queryType = BankDayAccount.QueryType.daily;
                    dayAccount.setZzrq(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setZzsj(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setYhdm(TradeRule.toGbkString(response.readBytes(16)).trim());

                    dayAccount.setMoney_type(TradeRule.toGbkString(response.readBytes(4)).trim());
                    dayAccount.setZzje(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setYwmc(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setFshye(TradeRule.toGbkString(response.readBytes(32)).trim());


                    dayAccount.setQrxx(TradeRule.toGbkString(response.readBytes(255)).trim());
                    dayAccount.setSqh(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setWtbh(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setCljg(TradeRule.toGbkString(response.readBytes(255)).trim());

                    dayAccount.setZjzh(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccounts.add(dayAccount);
                    Logger.log("TradeRespBankTransferBody", dayAccount.getZzje() + ">>>>>>" +
                            dayAccount.getZzrq() + "<<<<" + dayAccount.getZzsj()
                            + "<<<<" + dayAccount.getYhdm() + ">>>>>" + dayAccount.getYhmc());
                }
            } else if (funcId == 0x194) {//互信息-资金转账信息
                // 0x194 (404): each record is 319 bytes, 32+32+255, and the fields keep only the
                // last record.
                int count = response.readInt();
                for (int i = 0; i < count; i++) {
                    serialNo = TradeRule.toGbkString(response.readBytes(32)).trim();
                    bankName = TradeRule.toGbkString(response.readBytes(32)).trim();
                    remark = TradeRule.toGbkString(response.readBytes(255)).trim();
                    Logger.log("TradeRespBankTransferBody", count + ">>>>>>>" + serialNo + ">>>>>" + bankName + ">>>>>>>" + remark);
                }
                log();
            } else if (funcId == 0x195) {//互信息-获取资金选择银行
                banks = new ArrayList<Bank>();
                int count = response.readInt();
                // 0x195 (405) record: a 16-byte yhdm, a 32-byte yhmc, six 2-byte fields and a
                // 32-byte yhzh, 92 bytes in all.
                for (int i = 0; i < count; i++) {
                    Bank bank = new Bank();
                    bank.setYhdm(TradeRule.toGbkString(response.readBytes(16)).trim());//yhdm
                    bank.setYhmc(TradeRule.toGbkString(response.readBytes(32)).trim());//yhmc
                    bank.setY_z_zjmm(TradeRule.toGbkString(response.readBytes(2)).trim());//y_z_zjmm
                    bank.setZ_y_zjmm(TradeRule.toGbkString(response.readBytes(2)).trim());//z_y_zjmm
                    bank.setY_z_yhmm(TradeRule.toGbkString(response.readBytes(2)).trim());//y_z_yhmm
                    bank.setZ_y_yhmm(TradeRule.toGbkString(response.readBytes(2)).trim());//z_y_yhmm
                    bank.setYhye_yhmm(TradeRule.toGbkString(response.readBytes(2)).trim());//yhye_yhmm
                    bank.setYhye_zjmm(TradeRule.toGbkString(response.readBytes(2)).trim());//yhye_zjmm
                    bank.setYhzh(TradeRule.toGbkString(response.readBytes(32)).trim());//yhzh

                    banks.add(bank);
                    Logger.log("TradeRespBankTransferBody", bank.getYhdm() + ">>>>>" + bank.getYhmc()
                            + ">>>222>>" + bank.getYhye_yhmm());
                }
            } else if (funcId == 0x191) {//互信息-获取资金选择银行
                banks = new ArrayList<Bank>();
                int count = response.readInt();
                // 0x191 (401) uses a different layout. yhmc comes before yhdm, a 4-byte bz is
                // added, seven 2-byte fields end with yhls, and there is no yhzh, giving 66 bytes
                // per record.
                for (int i = 0; i < count; i++) {
                    Bank bank = new Bank();
                    bank.setYhmc(TradeRule.toGbkString(response.readBytes(32)).trim());//yhmc
                    bank.setYhdm(TradeRule.toGbkString(response.readBytes(16)).trim());//yhdm
                    bank.setBz(TradeRule.toGbkString(response.readBytes(4)).trim());//bz
                    bank.setY_z_zjmm(TradeRule.toGbkString(response.readBytes(2)).trim());//y_z_zjmm
                    bank.setZ_y_zjmm(TradeRule.toGbkString(response.readBytes(2)).trim());//z_y_zjmm
                    bank.setY_z_yhmm(TradeRule.toGbkString(response.readBytes(2)).trim());//y_z_yhmm
                    bank.setZ_y_yhmm(TradeRule.toGbkString(response.readBytes(2)).trim());//z_y_yhmm
                    bank.setYhye_yhmm(TradeRule.toGbkString(response.readBytes(2)).trim());//yhye_yhmm
                    bank.setYhye_zjmm(TradeRule.toGbkString(response.readBytes(2)).trim());//yhye_zjmm
                    bank.setYhls(TradeRule.toGbkString(response.readBytes(2)).trim());//yhls

                    banks.add(bank);
                    Logger.log("TradeRespBankTransferBody", bank.getYhdm() + ">>>>>" + bank.getYhmc()
                            + ">>>>>" + bank.getYhye_yhmm());
                }
            } else if (funcId == 0x7db) {//历史资金查询
                // 0x7db is 2011, the history query.
                dayAccounts = new ArrayList<BankDayAccount>();
                //查询返回的资金流水列表
                int count = response.readInt();
                // Each record has eleven 32-byte fields, a 4-byte market, a 32-byte gddm, a
                // 255-byte qsrq, then ywrq and ywmc: 707 bytes of text in all. After that comes an
                // int for dwc.
                for (int i = 0; i < count; i++) {
                    BankDayAccount dayAccount = new BankDayAccount();
                    dayAccount.queryType = BankDayAccount.QueryType.history;
                    dayAccount.setFsrq(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setFssj(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setZqdm(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setZqmc(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setYwdm(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setFsje(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setZjye(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setGfye(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setCjsl(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setCjjg(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setCjje(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setMarket(TradeRule.toGbkString(response.readBytes(4)).trim());
                    dayAccount.setGddm(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setQsrq(TradeRule.toGbkString(response.readBytes(255)).trim());
                    dayAccount.setYwrq(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setYwmc(TradeRule.toGbkString(response.readBytes(32)).trim());
                    dayAccount.setDwc(response.readInt());
                    dayAccounts.add(dayAccount);
                }
            }
        } catch (Exception ex) {
            // Any exception, such as reading past the body, ends parsing here. Fields and list
            // entries read so far are kept, and the rest stay as they were.
            ex.printStackTrace();
        }
    }

    @Override
    public void log() {
        // Prints the single-value fields set by 0x192 and 0x194, the two branches that call it.
        // Fields from the branch that did not run print as null.
        Logger.log("TradeRespBankTransferBody", message + ">>>>>>" + status + ">>>" + transferResult + ">>>" + bankName + "<>>>" + serialNo + ">>>" + remark);
    }

    /**
     * Returns the same value as getRequestNo.
     */
    public String getSerialNo() {
        return serialNo;
    }

    @Override
    public List<BankTransfer> getList() {
        return transfers;
    }

    /**
     * Returns the same list as getBankList.
     */
    public List<Bank> getBanks() {
        return banks;
    }

    /**
     * Returns the same value as getTransferMessage.
     */
    public String getTransferResult() {
        return transferResult;
    }

    /**
     * Returns the same list as getBankDayAccountList.
     */
    public List<BankDayAccount> getDayAccounts() {
        return dayAccounts;
    }

    /** The banks of the cash account (401, 405), by the name the bank pages use. */
    public List<Bank> getBankList() {
        return banks;
    }

    /** The day's transfers (403) or the history's cash movements (2011). */
    public List<BankDayAccount> getBankDayAccountList() {
        return dayAccounts;
    }

    /** The number of a balance request (404), which its answer (403) is asked by. */
    public String getRequestNo() {
        return serialNo;
    }

    /** The text of a transfer's result (402). */
    public String getTransferMessage() {
        return transferResult;
    }
}
