package com.elveza.android.news.pages;

import android.os.Bundle;

/**
 * A news page with a forum reply list under it: the list reports its counts to the page.
 */
public interface NewsPage {

    void setCountFromGuBa(Bundle bundle, int type);
}
