/*
 * Contract for showing, hiding and querying the visibility of a top view.
 */
package com.melbevio.sport360.fragment;

public interface DisplayTopViewListener {
    void showTopView();

    void hideTopView();

    boolean isTopViewHidden();
}
