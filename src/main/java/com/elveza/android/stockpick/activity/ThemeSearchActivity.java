/*
 * Searches themes as the user types. Each text change trims the input. If nothing is left the
 * result view is hidden; otherwise it is shown and ThemeSearchPresenter.searchTheme runs with the
 * word. Picking a result opens that theme's detail screen, and focus changes reported by the
 * presenter are ignored here.
 */
package com.elveza.android.stockpick.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elveza.android.stock.R;
import com.elveza.android.stockpick.activity.base.StockPickDsyActivity;
import com.elveza.android.stockpick.detail.ThemeSearchPresenter;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.service.bean.RptThemeSearch;

/**
 * Searches themes by a word as it is typed: the themes found (a tap opens one, its button follows
 * it), or the search's empty state.
 */
public class ThemeSearchActivity extends StockPickDsyActivity {

    private ThemeSearchPresenter presenter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stkpick_activity_theme_search);
        // The fl_share view acts as the back button and closes the screen.
        findViewById(R.id.fl_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The presenter is tied to the screen's request models and lifecycle. It starts hidden
        // because the search box is empty at first.
        presenter = new ThemeSearchPresenter(null, findViewById(R.id.rl_content), getReqModelManager());
        getSegmentManager().addObserver(presenter);
        presenter.hide();
        presenter.setListener(new ThemeSearchPresenter.ThemeSearchListener() {
            @Override
            public void onThemeSelected(RptThemeSearch theme) {
                StockNavigator.openThemeDetail(ThemeSearchActivity.this, theme.getCategoryCode(), theme.getCategoryName());
            }

            @Override
            public void onFocusChanged(String categoryCode, boolean focus) {
            }
        });
        input = (EditText) findViewById(R.id.et_search);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a box holding only spaces count as empty, so the results are
                // hidden instead of searching for blanks.
                String word = s.toString().trim();
                if (word.isEmpty()) {
                    presenter.hide();
                } else {
                    presenter.show();
                    // Each change starts a new search, so typing "ab" searches "a" and then "ab".
                    presenter.searchTheme(word);
                }
            }
        });
    }

    /** The results were dragged: the keyboard goes, so that more of them show. */
    public void onResultListDragged() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
