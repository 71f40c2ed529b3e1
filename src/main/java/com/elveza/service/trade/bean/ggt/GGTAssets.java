package com.elveza.service.trade.bean.ggt;

import com.elveza.service.trade.bean.Assets;

/**
 * The HK connect account's assets: total assets, market value, available and withdrawable cash
 * in RMB; the HK market value and the cash available for HK stocks in HKD; the profit and loss of
 * the Shanghai and the Shenzhen connect holdings (the fields of {@link Assets}).
 */
public class GGTAssets extends Assets {
}
