/*
 * Inflates the topic header layout into itself and hands out its image view and guide text view
 * through getters, leaving their content to the caller.
 */
package com.elveza.android.news.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.news.R;

public class TopicTopView extends LinearLayout{

    private Context context;
    private ImageView topicImg;
    private TextView topicGuide;

    public TopicTopView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this view as the root attaches the layout's views directly to this
        // LinearLayout, so findViewById finds them.
        View.inflate(context, R.layout.layout_topic_top, this);
        topicImg = (ImageView) findViewById(R.id.topicImg);
        topicGuide = (TextView) findViewById(R.id.topicGuide);
    }

    public ImageView getTopicImg() {
        return topicImg;
    }

    public TextView getTopicGuide() {
        return topicGuide;
    }
}
