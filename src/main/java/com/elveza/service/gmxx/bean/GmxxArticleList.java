package com.elveza.service.gmxx.bean;

import java.io.Serializable;

/** The articles of a school category. */
public class GmxxArticleList implements Serializable {

    /** An article as the list shows it: its id and title. */
    public static class GmxxArticleItem implements Serializable {
        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
