/*
 * Shows each URL of the imageUrls extra as a full-screen page on a black ViewPager, starting at
 * the pos extra; tapping any picture finishes the screen.
 */
package com.elveza.android.news.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elveza.android.news.R;
import com.elveza.android.news.navigation.NewsImageLoader;

/**
 * The pictures of an article, one page each (extras "imageUrls", "titles", "pos"); a tap closes it.
 */
public class NewsImageViewerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] urls = getIntent().getStringArrayExtra("imageUrls");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing imageUrls extra gives zero pages, so instantiateItem is never reached
                // with a null array.
                return urls == null ? 0 : urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity
                // comparison is all the pager needs.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                NewsImageLoader.displayImage(urls[position], image, R.drawable.news_topic_banner_default,
                        R.drawable.news_topic_banner_default);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that the pager drops are removed from the container here, so only the
                // pages it holds stay in the view tree.
                container.removeView((View) object);
            }
        });
        // This is set after the adapter so the pager knows its page count; ViewPager clamps a pos
        // outside the pages into range.
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
        setContentView(pager);
    }
}
