/*
 * Feeds an expandable list from a LinkedHashMap of group titles to server lists. setServerGroups
 * copies the keys and lists into two parallel lists in map order and refreshes the list. Every
 * group and child row is a single TextView built or reused by row. Ids are positions, and the ids
 * are declared not stable.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elveza.android.sdk.net.socket.server.ServerInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The quote servers by group (title and its servers): a group row with its count, and a row per
 * server (name, host:port, level-2 fee mark).
 */
public class ServerGroupAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * titles and groups are always filled together, so an index names the same group in both.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<List<ServerInfo>> groups = new ArrayList<>();

    public ServerGroupAdapter(Context context) {
        this.context = context;
    }

    public void setServerGroups(LinkedHashMap<String, List<ServerInfo>> serverGroups) {
        titles.clear();
        groups.clear();
        // Map order becomes row order, and a null server list becomes an empty one, so counts and
        // views need no null check; the other lists are held as given.
        for (Map.Entry<String, List<ServerInfo>> e : serverGroups.entrySet()) {
            titles.add(e.getKey());
            groups.add(e.getValue() == null ? new ArrayList<ServerInfo>() : e.getValue());
        }
        // Tells the list to rebuild its rows from the new contents.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so they change whenever the groups change; hasStableIds returns
        // false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = row(convertView, 15, 32);
        view.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        // A group titled T with 3 servers reads "T (3)".
        view.setText(titles.get(groupPosition) + " (" + groups.get(groupPosition).size() + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ServerInfo server = groups.get(groupPosition).get(childPosition);
        TextView view = row(convertView, 13, 48);
        view.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        // Reads "name  host:port", with "  L2" added when isFee is true.
        view.setText(server.name + "  " + server.host + ":" + server.port + (server.isFee() ? "  L2" : ""));
        return view;
    }

    private TextView row(View convertView, int sp, int leftDp) {
        // Group and child rows are both TextViews, so either may be reused for the other; padding,
        // size, colour and text are all set again each time.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        // The left inset is 32 dp for groups and 48 dp for servers, so server rows appear indented
        // under their group.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDp, context.getResources().getDisplayMetrics());
        view.setPadding(left, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
