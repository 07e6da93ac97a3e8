package com.ixtafen.feedback.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

/**
 * 不同布局的View封装
 */
public abstract class FinalLayout<T extends ViewGroup> {

    public final T root;

    protected FinalLayout(T root){
        this.root = root;
    }

    /**
     * 查找View
     * @param viewId View id
     * @param <TV> 返回类型
     * @return 查找到的View
     */
    protected <TV extends View> TV $(int viewId){
        // Throws NullPointerException with "View is null" when the id is not under root, so a
        // wrong id fails here instead of at first use.
        return Objects.requireNonNull(root.findViewById(viewId), "View is null");
    }

}
