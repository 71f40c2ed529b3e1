/*
 * Maps the ad service's MarketAdResponse items to AdItemInfo for the ad views, or to FunctionItem
 * for text entries. The list methods run each item through toAdItemInfo and drop the nulls, and
 * the resolve methods are aliases of the to... methods.
 */
package com.elveza.android.ad;

import com.elveza.home.model.FunctionItem;
import com.elveza.sdk.home.bean.old.MarketAdResponse;

import java.util.ArrayList;
import java.util.List;

/** Turns the ad service's items into what the ad views show. */
public final class AdItemResolver {

    /**
     * Holds only static methods and is not instantiated.
     */
    private AdItemResolver() {
    }

    /** The ad as a view shows it, tagged with its position; null for no item. */
    public static AdItemInfo toAdItemInfo(MarketAdResponse.AdPosition position, MarketAdResponse.AdItem item) {
        if (item == null) {
            return null;
        }
        AdItemInfo info = new AdItemInfo();
        info.setId(item.getId());
        // The position may be null, and then so is the item's position tag.
        info.setPosition(position == null ? null : position.getPosition());
        info.setTitle(item.getTitle());
        info.setImageUrl(getImageUrl(position, item));
        info.setJumpUrl(item.getJumpurl());
        info.setClickUrl(item.getClickurl());
        return info;
    }

    public static AdItemInfo resolve(MarketAdResponse.AdPosition position, MarketAdResponse.AdItem item) {
        return toAdItemInfo(position, item);
    }

    public static List<AdItemInfo> toAdItemInfos(MarketAdResponse.AdPosition position, List<MarketAdResponse.AdItem> items) {
        List<AdItemInfo> infos = new ArrayList<>();
        // A null list gives an empty one, and null items are skipped, so the result may be shorter
        // than the input.
        if (items != null) {
            for (MarketAdResponse.AdItem item : items) {
                AdItemInfo info = toAdItemInfo(position, item);
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    public static List<AdItemInfo> resolve(MarketAdResponse.AdPosition position, List<MarketAdResponse.AdItem> items) {
        return toAdItemInfos(position, items);
    }

    /** Text ads as text entries: the title and the link it opens. */
    public static List<FunctionItem> toFunctionItems(List<MarketAdResponse.AdItem> items) {
        List<FunctionItem> functions = new ArrayList<>();
        if (items != null) {
            for (MarketAdResponse.AdItem item : items) {
                if (item != null) {
                    // Only the title, jump link and id are carried over; the picture and click
                    // address are not.
                    functions.add(new FunctionItem(item.getTitle(), item.getJumpurl(), item.getId()));
                }
            }
        }
        return functions;
    }

    /** The address of the ad's picture. */
    public static String getImageUrl(MarketAdResponse.AdPosition position, MarketAdResponse.AdItem item) {
        return item == null ? null : AdTracker.processUrl(item.getImgurl());
    }
}
