/*
 * Sets up the adapter for the mixed Q&A home list. Each register call pairs a row object class
 * with the QARowAdapters binder that lays it out, so ads, heads, section titles, questions,
 * answers, topics, answerers and hot questions can share one list.
 */
package com.elveza.android.gubainfo.qa.adapter;

import com.elveza.android.display.list.adapter.MultiTypeAdapter;
import com.elveza.android.gubainfo.qa.bean.HeadData;
import com.elveza.android.gubainfo.qa.bean.Label;
import com.elveza.android.gubainfo.qa.bean.ListQATag;
import com.elveza.android.gubainfo.qa.bean.TopAdData;
import com.elveza.service.guba.bean.qa.HotList;
import com.elveza.service.guba.bean.qa.V2.AnswerListV2;
import com.elveza.service.guba.bean.qa.V2.DZInfo;
import com.elveza.service.guba.bean.qa.V2.QuestionListV2;

/** The rows of the Q&A home: ad, head, section titles, questions, answers, topics, answerers, hot list. */
public class QAHomeAdapter extends MultiTypeAdapter {

    /**
     * Eight row classes are registered. QuestionUserItem from QARowAdapters is not among them.
     */
    public QAHomeAdapter() {
        register(TopAdData.class, new QARowAdapters.AdItem());
        register(HeadData.class, new QARowAdapters.HeadItem());
        register(Label.class, new QARowAdapters.LabelItem());
        register(QuestionListV2.class, new QARowAdapters.QuestionItem());
        register(AnswerListV2.class, new QARowAdapters.AnswerItem());
        register(ListQATag.class, new QARowAdapters.TagsItem());
        register(DZInfo.class, new QARowAdapters.DZInfoItem());
        register(HotList.class, new QARowAdapters.HotListItem());
    }
}
