package com.elveza.android.hk.trade.adapter;

import android.content.Context;

import com.elveza.service.hk.trade.bean.Position;

import java.util.List;

/** The HK/US holdings: stock, quantity and what may be sold, cost and last price, value and profit. */
public class HkPositionAdapter extends HkColumnsAdapter<Position> {

    public HkPositionAdapter(Context context, List<Position> dataList) {
        super(context, dataList);
    }

    @Override
    protected String[] columns(Position p) {
        return new String[]{p.getmZqmc() + "\n" + p.getmZqdm(), p.getmGpsl() + "\n" + p.getmKysl(),
                p.getmCbj() + "\n" + p.getmZxjg(), p.getmSz() + "\n" + p.getmYk()};
    }
}
