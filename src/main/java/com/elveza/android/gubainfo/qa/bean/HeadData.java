package com.elveza.android.gubainfo.qa.bean;

/** The head row of the Q&A home: ask a question, my Q&A. */
public class HeadData {
}
