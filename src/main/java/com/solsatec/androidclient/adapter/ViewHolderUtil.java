/*
 * Caches child views per row in a SparseArray, keyed by view id and kept as the row's tag, so a
 * found id is not searched for again on that row. A row must carry no other tag object, because
 * the tag is cast to SparseArray.
 */
package com.solsatec.androidclient.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtil {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findCachedView(View parentView, int viewId) {
        SparseArray<View> childrenView = (SparseArray<View>) parentView.getTag();
        if (childrenView == null){
            childrenView = new SparseArray<View>();
            parentView.setTag(childrenView);
        }
        View childView = childrenView .get(viewId);
        if (childView == null) {
            childView = parentView.findViewById(viewId);
            childrenView .put(viewId, childView);
        }
        return (T) childView;
    }
}
