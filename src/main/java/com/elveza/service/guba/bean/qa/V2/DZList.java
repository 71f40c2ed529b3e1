package com.elveza.service.guba.bean.qa.V2;

import java.io.Serializable;
import java.util.List;

/** The popular answerers of the Q&A home. */
public class DZList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<DZInfo> list;

    public List<DZInfo> getDzInfoList() {
        return list;
    }
}
