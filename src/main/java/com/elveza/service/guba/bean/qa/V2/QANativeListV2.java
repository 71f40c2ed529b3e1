package com.elveza.service.guba.bean.qa.V2;

import com.elveza.service.guba.bean.qa.QAResult;

/** The answer with the Q&A home's sections. */
public class QANativeListV2 extends QAResult {

    private static final long serialVersionUID = 1L;

    private NativeDataV2 data;

    public NativeDataV2 getData() {
        return data;
    }
}
