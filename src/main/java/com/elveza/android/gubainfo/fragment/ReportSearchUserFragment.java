/*
 * Lists reports from GubaRequestManager.searchReports in a pull-to-refresh view, and tapping an
 * entry opens the home page of the report's posting user. Views are bound in onCreateView, then
 * onActivityCreated creates the adapter, sets its listeners and requests the first automatic
 * refresh. Every refresh sends a new search and remembers it in emRequest. onEvent accepts only
 * the matching response, ends the refresh and makes one of the list, the no-data text or the error
 * layout visible.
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

import com.elveza.android.gubainfo.adapter.ReportSearchUserAdapter;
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

public class ReportSearchUserFragment  extends ParentFragment {
    private RecyclerView recyclerView;
    private ErrorLayout errorLayout;
    private TextView textNoData;
    private ReportSearchUserAdapter adapter;
    private EMPtrLayout emPtrLayout;
    private View rootView;
    /**
     * Overwritten by each search, so a response is handled only when its requestId equals this
     * latest request's id.
     */
    private HttpRequest emRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report_search_user, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        errorLayout = (ErrorLayout) rootView.findViewById(R.id.error_layput);
        textNoData = (TextView) rootView.findViewById(R.id.text_no_data);
        emPtrLayout = (EMPtrLayout) rootView.findViewById(R.id.emPtrLayout);
        emPtrLayout.setLastUpdateTimeRelateObject(this);
        // Every search starts in this handler, whether from a manual pull or from autoRefresh on
        // first load and on retry.
        emPtrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequest();

            }
        });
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
        // Created before setListener, which registers the item click handler on it. It is set on
        // the RecyclerView only after a non-empty result.
        adapter = new ReportSearchUserAdapter(getContext());
        setListener();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emPtrLayout.autoRefresh();
            }
        });

    }

    /**
     * 发送请求
     */
    private void sendRequest() {
        // The returned request is stored so that onEvent can filter responses against it.
        emRequest = GubaRequestManager.getInstance().searchReports(1,
                3);

    }

    private void setListener() {
        errorLayout.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error layout before retrying; onEvent decides afterwards which view to
                // show.
                errorLayout.setVisibility(View.GONE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emPtrLayout.autoRefresh();
                    }
                });
            }
        });

        adapter.setOnItemClickListener(new ReportSearchUserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Report report, int position) {
                // Only a non-empty id of the post user is used. A null report, user or id, or an
                // empty id, sends "" to startUserHome.
                String userid = "";
                if(report != null && report.getPostUser() != null) {
                    User postUser = report.getPostUser();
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
        // Returns early for null events, events before the first request, stale or foreign request
        // ids and event types other than 125.
        if (event == null || emRequest == null || event.requestId != emRequest.requestId
                || event.eventType != 125) {
            return;
        }
        // Stops the refresh indicator first, so it ends whichever branch follows.
        emPtrLayout.refreshComplete();
        if(event.success){
            Reports result = (Reports)event.data;
            int rc = result.getRc();
            // Holds the server's message, or the fallback text when that message is empty, and is
            // displayed only when rc differs from 1.
            String me=StringUtils.isEmpty(result.getMe())?"操作失败,请稍后再试":result.getMe();
            if(rc==1){
                List<Report> reports=result.getReports();
                // rc of 1 with at least one report fills the list. With rc of 1 and no reports,
                // the remind text shows instead.
                if(reports!=null&&reports.size()>0){
                    adapter.setData(reports);
                    recyclerView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    textNoData.setVisibility(View.GONE);
                    // Sets the adapter again on every non-empty result, after setData has given it
                    // the new reports.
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
            // When the request itself fails, only the error layout stays visible, showing the
            // network error with its retry button.
            recyclerView.setVisibility(View.GONE);
            textNoData.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.showNetError();
        }
    }


}
