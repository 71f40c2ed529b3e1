/*
 * Shows a pull-to-refresh list of reports from GubaRequestManager.searchReports, where tapping an
 * item opens its source post and tapping its head opens the replying user's home page.
 * onCreateView binds the views, and onActivityCreated builds the adapter and its listeners and
 * then starts an automatic refresh. Each refresh calls sendRequest, which keeps the returned
 * HttpRequest in emRequest. The response arrives later in onEvent, which matches it against that
 * request, stops the refresh animation and shows the list, the no-data text or the error layout.
 */
package com.elveza.android.gubainfo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.gubainfo.adapter.ReportSearchReplyAdapter;
import com.elveza.android.gubainfo.fragment.base.ParentFragment;
import com.elveza.android.gubainfo.network.bean.User;
import com.elveza.android.gubainfo.ui.ErrorLayout;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubalib.R;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.manager.GubaRequestManager;
import com.elveza.service.guba.bean.Report;
import com.elveza.service.guba.bean.Reports;

import java.util.List;

public class ReportSearchReplyFragment  extends ParentFragment {
    private RecyclerView recyclerView;
    private ErrorLayout errorLayout;
    private TextView textNoData;
    private ReportSearchReplyAdapter adapter;
    private EMPtrLayout emPtrLayout;
    private View rootView;
    /**
     * Replaced on every refresh, so onEvent matches only the latest request's requestId and drops
     * responses to older ones.
     */
    private HttpRequest emRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       View rootView = inflater.inflate(R.layout.fragment_report_search_reply, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        errorLayout = (ErrorLayout) rootView.findViewById(R.id.error_layput);
        textNoData = (TextView) rootView.findViewById(R.id.text_no_data);
        emPtrLayout = (EMPtrLayout) rootView.findViewById(R.id.emPtrLayout);
        emPtrLayout.setLastUpdateTimeRelateObject(this);
        // Pulling down calls sendRequest here. The first load and the error-layout retry request a
        // refresh through autoRefresh instead of calling sendRequest directly.
        emPtrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequest();

            }
        });
        // Puts 10dp gaps in the report_search_bg colour between items, with none above the first
        // item or below the last.
        DividerDecoration decoration=new DividerDecoration(LinearLayoutManager.VERTICAL);
        decoration.setColorRes(R.color.report_search_bg);
        decoration.setDividerSize(DensityUtil.dip2px(10.0F));
        decoration.setShowFirstDivider(false);
        decoration.setShowLastDivider(false);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(decoration);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before setListener registers its click handlers. It is attached
        // to the RecyclerView only in onEvent, once a non-empty result arrives.
        adapter = new ReportSearchReplyAdapter(getContext());
        setListener();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emPtrLayout.autoRefresh();
            }
        });

    }

    private void sendRequest() {
        // Keeps the request so that onEvent can recognise its response by requestId.
        emRequest = GubaRequestManager.getInstance().searchReports(1,
                2);

    }

    private void setListener() {
        errorLayout.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emPtrLayout.autoRefresh();
                    }
                });
            }
        });

        adapter.setOnItemClickListener(new ReportSearchReplyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Report report, int position) {
                // Falls back to an empty post id and type "0" for a null report. A null or empty
                // source post id also leaves postid empty, and concatenation turns a source type
                // of 3 into "3".
                String postid = "";
                String posttype = "0";
                if(report != null) {
                    if (report.getSourcePostId() != null) {
                        String sidtemp = report.getSourcePostId();
                        if (StringUtils.isNotEmpty(sidtemp)) {
                            postid = sidtemp;
                        }
                    }
                    posttype = report.getSourcePostType() + "";
                }
                StartActivityUtils.startGubaContent(mActivity, postid, posttype);
            }
        });

        adapter.setOnItemHeadClickListener(new ReportSearchReplyAdapter.OnItemHeadClickListener() {
            @Override
            public void onItemHeadClick(Report report, int position) {
                // Passes the reply user's id only when the report, the user and a non-empty id are
                // all present; otherwise startUserHome receives "".
                String userid = "";
                if(report != null && report.getReplyUser() != null) {
                    User postUser = report.getReplyUser();
                    if (postUser.getUserId() != null) {
                        String cidtemp = postUser.getUserId();
                        if (StringUtils.isNotEmpty(cidtemp)) {
                            userid = cidtemp;
                        }
                    }
                }
                StartActivityUtils.startUserHome(mActivity, userid);
            }
        });

    }


    @Override
    public void onEvent(GubaEvent event) {
        super.onEvent(event);
        // Ignores null events, events that arrive before any request was sent, events for other
        // request ids and any event type other than 125, leaving the views unchanged.
        if (event == null || emRequest == null || event.requestId != emRequest.requestId
                || event.eventType != 125) {
            return;
        }
        // Stops the refresh indicator before branching, so it ends on success, on a server-side
        // failure and on a network failure.
        emPtrLayout.refreshComplete();
        if(event.success){
            Reports result = (Reports)event.data;
            int rc = result.getRc();
            // Uses the server message, or the built-in fallback text when it is empty, and shows
            // it only when rc is not 1.
            String me=StringUtils.isEmpty(result.getMe())?"操作失败,请稍后再试":result.getMe();
            if(rc==1){
                List<Report> reports=result.getReports();
                // A null or empty list shows the gubainfo_report_search_tx_remind text in place of
                // the list.
                if(reports!=null&&reports.size()>0){
                    adapter.setData(reports);
                    recyclerView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    textNoData.setVisibility(View.GONE);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    textNoData.setVisibility(View.VISIBLE);
                    textNoData.setText(getString(R.string.gubainfo_report_search_tx_remind));
                }
            }else {
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                textNoData.setVisibility(View.VISIBLE);
                textNoData.setText(me);
            }

        }else{
            // A failed request hides the list and the text and shows the network error, whose
            // button hides the layout and calls autoRefresh again.
            recyclerView.setVisibility(View.GONE);
            textNoData.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.showNetError();
        }
    }


}
