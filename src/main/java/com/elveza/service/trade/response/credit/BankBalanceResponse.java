package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.BankDayAccount;
import com.elveza.service.trade.bean.credit.CreditBank;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The credit account's bank replies, by message. 1225 and 1229 the banks: count (int), then per
 * bank code 16, name 32, six password flags of 2 (bank to account: fund, bank password; account
 * to bank: fund, bank password; balance: bank, fund password), card 32. 1226 a transfer: its
 * result 255. 1227 the fund flow: count, then per row date 32, time 32, code 32, name 32,
 * business code 32, amount 32, balance 32, shares 32, deal quantity 32, price 32, amount 32,
 * market 4, holder 32, settle date 255, business date 32, business name 32, cursor (int) and
 * remark 255. 1228 a bank balance: the balance 32.
 */
public class BankBalanceResponse extends CommonResponse {

    private final List<CreditBank> banks = new ArrayList<CreditBank>();
    private final List<BankDayAccount> accounts = new ArrayList<BankDayAccount>();
    private String resultMessage = "";
    private String balance = "";

    public BankBalanceResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        int type = getFuncId();
        if (type == 1225 || type == 1229) {
            readRows(dr, banks, new RowReader<CreditBank>() {
                @Override
                public CreditBank read(TradeDataReader dr) {
                    CreditBank bank = new CreditBank();
                    bank.setYhdm(dr.readText(16));
                    bank.setYhmc(dr.readText(32));
                    bank.setY_z_zjmm(dr.readText(2));
                    bank.setY_z_yhmm(dr.readText(2));
                    bank.setZ_y_zjmm(dr.readText(2));
                    bank.setZ_y_yhmm(dr.readText(2));
                    bank.setYhye_yhmm(dr.readText(2));
                    bank.setYhye_zjmm(dr.readText(2));
                    bank.setYhzh(dr.readText(32));
                    return bank;
                }
            });
        } else if (type == 1226) {
            resultMessage = dr.readText(255);
        } else if (type == 1227) {
            readRows(dr, accounts, new RowReader<BankDayAccount>() {
                @Override
                public BankDayAccount read(TradeDataReader dr) {
                    BankDayAccount a = new BankDayAccount();
                    a.queryType = BankDayAccount.QueryType.history;
                    a.setFsrq(dr.readText(32));
                    a.setFssj(dr.readText(32));
                    a.setZqdm(dr.readText(32));
                    a.setZqmc(dr.readText(32));
                    a.setYwdm(dr.readText(32));
                    a.setFsje(dr.readText(32));
                    a.setZjye(dr.readText(32));
                    a.setGfye(dr.readText(32));
                    a.setCjsl(dr.readText(32));
                    a.setCjjg(dr.readText(32));
                    a.setCjje(dr.readText(32));
                    a.setMarket(dr.readText(4));
                    a.setGddm(dr.readText(32));
                    a.setQsrq(dr.readText(255));
                    a.setYwrq(dr.readText(32));
                    a.setYwmc(dr.readText(32));
                    a.setDwc(dr.readInt());
                    a.setQrxx(dr.readText(255));
                    return a;
                }
            });
        } else if (type == 1228) {
            balance = dr.readText(32);
        }
    }

    public List<CreditBank> getBankList() {
        return banks;
    }

    public List<CreditBank> getDataList() {
        return banks;
    }

    public List<BankDayAccount> getAccountList() {
        return accounts;
    }

    public String getBalance() {
        return balance;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getSuccessMessage() {
        return resultMessage;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    /** A refusal without a message is not shown. */
    public boolean isSilent() {
        return getMessage() == null || getMessage().length() == 0;
    }

    public int getResultCode() {
        return getStatus();
    }
}
