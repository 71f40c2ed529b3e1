package com.elveza.service.gmxx.bean;

import java.io.Serializable;

/** The school's article categories (公募信息 menu). */
public class GmxxMenu implements Serializable {

    /** A category: a top one has no parent. */
    public static class GmxxMenuItem implements Serializable {
        private int id;
        private String parentCategoryId;

        public int getId() {
            return id;
        }

        public String getParentCategoryId() {
            return parentCategoryId;
        }
    }
}
