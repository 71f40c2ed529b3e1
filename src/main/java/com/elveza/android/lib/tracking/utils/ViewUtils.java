package com.elveza.android.lib.tracking.utils;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.elveza.android.lib.tracking.R;
import com.elveza.android.lib.tracking.TrackBuilder;
import com.elveza.android.lib.tracking.data.TrackViewEntity;
import com.elveza.android.lib.tracking.data.UploadViewEntity;
import com.elveza.android.lib.tracking.widget.TrackFloatView;

import java.util.Iterator;
import java.util.List;

/**
 * Views as tracking sees them: a view's path from its page's root (the same view on the same page
 * always has the same path; items of a list share one, told apart by their index), and the view
 * tree of a page for the visual config.
 */
public class ViewUtils {
    /** TrackBuilder's message: the view tree is ready */
    private static final int MSG_UPDATE_SCREEN = 4;
    /** TrackBuilder's message: the page's layout changed */
    private static final int MSG_LAYOUT_CHANGED = 3;

    /** the entity of a clicked view on the given page */
    public static TrackViewEntity createEntity(View view, String page) {
        TrackViewEntity entity = new TrackViewEntity();
        entity.sourceTag = page;
        entity.classTag = view.getClass().getName();
        entity.viewId = viewId(view);
        StringBuilder path = new StringBuilder();
        boolean inList = false;
        View child = view;
        ViewParent parent = view.getParent();
        while (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            boolean listItem = group instanceof AdapterView || group instanceof RecyclerView;
            int index = listItem ? listPosition(group, child) : group.indexOfChild(child);
            path.insert(0, "/" + child.getClass().getSimpleName() + "[" + (listItem ? "-" : String.valueOf(index)) + "]");
            if (child == view || (listItem && !inList)) {
                entity.index = index;
                inList |= listItem;
            }
            child = group;
            parent = group.getParent();
        }
        entity.path = child.getClass().getSimpleName() + path;
        return entity;
    }

    /** the entity of a view that the app tracks by hand; the page alone when there is no view */
    public static TrackViewEntity buildEntity(View view, String page) {
        if (view != null) {
            return createEntity(view, page);
        }
        TrackViewEntity entity = new TrackViewEntity();
        entity.sourceTag = page;
        return entity;
    }

    /**
     * whether a clicked view is a configured one: the same class at the same path, and for a
     * precise event the same index too
     */
    public static boolean isSameView(TrackViewEntity view, TrackViewEntity configured) {
        return view != null && configured != null
                && equal(view.classTag, configured.classTag) && equal(view.path, configured.path)
                && (!configured._isPrecise || view.index == configured.index);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static int listPosition(ViewGroup list, View child) {
        if (list instanceof AdapterView) {
            return ((AdapterView<?>) list).getPositionForView(child);
        }
        return ((RecyclerView) list).getChildAdapterPosition(child);
    }

    private static String viewId(View view) {
        Object id = view.getTag(R.id.tag_view_id);
        if (id != null) {
            return id.toString();
        }
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                return String.valueOf(view.getId());
            }
        }
        return null;
    }

    /** a page's root: a float view left from the page before goes */
    public static void prepareDecorView(View decorView) {
        if (decorView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) decorView;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (group.getChildAt(i) instanceof TrackFloatView) {
                    group.removeViewAt(i);
                }
            }
        }
    }

    /** a page came to the front: in socket mode its view tree is sent */
    public static void scanViewTree(ViewGroup decorView, Handler handler) {
        if (TrackBuilder.getInstance().getTrackMode() == 1000 && !isEmpty(decorView)) {
            handler.sendEmptyMessage(MSG_LAYOUT_CHANGED);
        }
    }

    /** fills the entity with the page's views and their bounds, then tells the handler */
    public static void populateTree(UploadViewEntity entity, ViewGroup decorView, String page, Handler handler) {
        entity.sourceTag = page;
        entity.viewTreeList.clear();
        addTree(entity.viewTreeList, decorView, page);
        handler.sendEmptyMessage(MSG_UPDATE_SCREEN);
    }

    private static void addTree(List<TrackViewEntity> list, View view, String page) {
        if (view instanceof TrackFloatView) {
            return;
        }
        TrackViewEntity entity = createEntity(view, page);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        entity.left = location[0];
        entity.top = location[1];
        entity.width = view.getWidth();
        entity.height = view.getHeight();
        entity.visible = view.isShown();
        list.add(entity);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addTree(list, group.getChildAt(i), page);
            }
        }
    }

    /** drops the views that don't show */
    public static void trimTree(List<TrackViewEntity> tree) {
        for (Iterator<TrackViewEntity> it = tree.iterator(); it.hasNext(); ) {
            TrackViewEntity node = it.next();
            if (!node.visible || node.width <= 0 || node.height <= 0) {
                it.remove();
            }
        }
    }

    public static boolean isEmpty(ViewGroup group) {
        return group == null || group.getChildCount() == 0;
    }

    public static boolean containsView(ViewGroup group, View view) {
        return group.indexOfChild(view) >= 0;
    }

    public static boolean hasFloatView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TrackFloatView) {
                return true;
            }
        }
        return false;
    }
}
