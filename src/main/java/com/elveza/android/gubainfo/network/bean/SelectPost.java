package com.elveza.android.gubainfo.network.bean;

/** A post of a selected (recommended) list, with the code of the selection that chose it. */
public class SelectPost extends PostArticle {

    private static final long serialVersionUID = 1L;

    private String selected_post_code;

    public String getSelectedPostCode() {
        return selected_post_code;
    }
}
