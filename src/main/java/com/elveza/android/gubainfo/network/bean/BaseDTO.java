package com.elveza.android.gubainfo.network.bean;

import java.io.Serializable;
import java.util.List;

/**
 * What the discover page's lists answer: code "1" for success, the server's hint, and the rows of
 * the list asked for.
 */
public class BaseDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public String resultHint;
    public List<GubaUserDataList> gubaUserDataList;
    public List<GubaListData> gubaListDataList;
    public List<TopPostTitleData> topPostTitleDataList;
    public List<BannerList> bannerList;
}
