package com.elveza.android.gubainfo.network.bean;

import java.io.Serializable;

/**
 * A user in the discover page's user lists, the follow-each list and a banner row: id, nickname,
 * first letter of the name (for the index bar), V level, avatar, description, whether followed.
 */
public class GubaUserDataList implements Serializable {

    private static final long serialVersionUID = 1L;

    public String uId;
    public String uNickName;
    public String uFirstEnName;
    public String uV;
    public String picUrl;
    public String soDescription;
    public String userDescription;
    public boolean soIsShowTitile;
    public boolean isFollow;
}
