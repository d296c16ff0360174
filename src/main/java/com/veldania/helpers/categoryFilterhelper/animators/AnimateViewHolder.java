/*
 * Base view holder for animated list items. Subclasses must supply the add and remove animations,
 * which report to the given listener; the two pre-animation hooks do nothing unless overridden.
 */
package com.veldania.helpers.categoryFilterhelper.animators;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

abstract public class AnimateViewHolder extends RecyclerView.ViewHolder {

    public AnimateViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void animateAddImpl(ViewPropertyAnimatorListener listener);

    public abstract void animateRemoveImpl(ViewPropertyAnimatorListener listener);

    public void preAnimateAddImpl() {
    }

    public void preAnimateRemoveImpl() {
    }

}
