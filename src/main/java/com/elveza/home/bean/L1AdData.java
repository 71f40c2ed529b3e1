package com.elveza.home.bean;

import java.util.List;

/**
 * The ads of the level-1 quote page for one market (all, Shanghai or Shenzhen).
 */
public class L1AdData {

    private List<HomePageData> adList;

    public List<HomePageData> getAdList() {
        return adList;
    }
}
