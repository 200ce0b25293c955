/*
 * Builds a horizontal row of equally weighted buttons from a list of titles, drawn over a
 * primary-colored background that shows through as a border. A click, whether tapped or triggered
 * by selectedTabAtPosition, resets every button to the unselected colors, records the clicked
 * index and notifies the listener. setItems must be called before selectedTabAtPosition or
 * setOnItemClickListener, because buttons stays null until then. The context must be an Activity,
 * because the density lookups cast it.
 */
package com.melbevio.sport360.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melbevio.sport360.R;
import com.melbevio.sport360.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SegmentedControl is a class represent a segment control like what UISegmentedControl looks like on iOS.
 */

public class SegmentedControl extends LinearLayout implements View.OnClickListener {
    /**
     * Titles, index-aligned with buttons, so a button's index also finds its title.
     */
    List<String> items;
    List<Button> buttons;
    /**
     * Starts at 0, so the first setOnItemClickListener call selects the first item.
     */
    int selectedPosition;
    OnItemClickListener listener;

    public SegmentedControl(Context context) {
        super(context);
        setup();
    }

    public SegmentedControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SegmentedControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SegmentedControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void clearBackgroundColors() {
        for (Button button : buttons) {
            button.setBackgroundColor(Color.WHITE);
            button.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * The 1dp padding lets the primary background show as an outer border; at density 2.0 it is
     * 2px.
     */
    private void setup() {
        setBackgroundResource(R.color.colorPrimary);
        int padding = (int) (1 * DisplayUtil.getDensity((Activity) getContext()));
        setPadding(padding, padding, padding, padding);
    }

    public SegmentedControl.OnItemClickListener getOnItemClickListener() {
        return listener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public void onClick(View v) {
        clearBackgroundColors();
        // indexOf matches the clicked view among the buttons, so the index lines up with items.
        selectedPosition = buttons.indexOf(v);
        if (listener != null) {
            listener.onItemSelected(items.get(selectedPosition), selectedPosition);
        }
        Button selectedButton = (Button) v;
        selectedButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        selectedButton.setTextColor(Color.WHITE);
    }

    /**
     * Goes through callOnClick so the listener fires just as for a tap. An out-of-range position
     * is caught and only printed.
     */
    public void selectedTabAtPosition(int position) {
        try {
            buttons.get(position).callOnClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces every existing child. With WRAP_CONTENT width and weight 1.0, spare width is split
     * evenly. At density 3.0 each button is 84px tall with 3px side margins, and those margin gaps
     * show the background as dividers.
     */
    public void setItems(List<String> items) throws Exception {
        removeAllViews();
        buttons = new ArrayList<>();
        this.items = items;
        for (String title : items) {
            Button button = new Button(getContext());
            button.setText(title);
            button.setOnClickListener(this);
            button.setTextSize(12);
            button.setPadding(0, 0, 0, 0);

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int) (28 * DisplayUtil.getDensity((Activity) getContext())), 1.0f);
            int padding = (int) (1 * DisplayUtil.getDensity((Activity) getContext()));
            params.setMargins(padding, 0, padding, 0);
            button.setLayoutParams(params);
            buttons.add(button);
            addView(button);
        }

        // All buttons start unselected; nothing is highlighted until a click or selection.
        clearBackgroundColors();
    }

    /**
     * Immediately clicks the button at selectedPosition, so the new listener receives the current
     * selection and its highlight is drawn.
     */
    public void setOnItemClickListener(SegmentedControl.OnItemClickListener listener) {
        this.listener = listener;
        onClick(buttons.get(selectedPosition));
    }

    public interface OnItemClickListener {
        void onItemSelected(String title, int position);
    }
}
