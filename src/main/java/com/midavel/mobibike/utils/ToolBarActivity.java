/*
 * Base activity that sets up a custom title bar inside the content view: a title text, an optional
 * left button and an optional right button, each with an icon resource. Every configToolBar
 * overload passes into the five-argument form, which needs setContentView to have run first
 * because it looks up the title bar views by id. A tap on the left button calls
 * onClickTitleBarLeftImage, which finishes the activity unless overridden. A tap on the right one
 * calls onClickTitleBarRightImage, which does nothing until a subclass overrides it.
 */
package com.midavel.mobibike.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midavel.mobibike.R;

/**
 * 自定义ToolBarActivity，提供标题栏的配置
 *
 *
 */
public class ToolBarActivity extends Activity {

    /**
     * These views are looked up in configToolBar and stay null until it runs; setTitle depends on
     * tvTitleText being set.
     */
    LinearLayout llTitleBack, llTitleMore;
    ImageView imgTitleBack, imgTitleMore;
    TextView tvTitleText;

    /**
     * 配置Toolbar主题（不带左右按钮）
     *
     * @param titleText
     */
    protected void configToolBar(String titleText) {
        // The -1 icon ids are never applied because both buttons are hidden.
        configToolBar(titleText, -1, -1, false, false);
    }

    /**
     * 配置Toolbar主题（只带左按钮）
     *
     * @param titleText
     * @param resId
     */
    protected void configToolBar(String titleText, int resId) {
        // Only the left button shows; the right one is made INVISIBLE and its -1 icon is never
        // applied.
        configToolBar(titleText, resId, -1, true, false);
    }

    /**
     * 配置Toolbar主题（带左右按钮）
     *
     * @param titleText
     * @param resIdBack
     * @param resIdMore
     */
    protected void configToolBar(String titleText, int resIdBack, int resIdMore) {
        configToolBar(titleText, resIdBack, resIdMore, true, true);
    }

    /**
     * 配置Toolbar颜色
     *
     * @param titleColor
     */
    protected void configToolBarColor(int titleColor) {
        findViewById(R.id.title_layout).setBackgroundColor(titleColor);
        // Both title_layout and title_broker get the same colour; titleColor is a colour value,
        // not a resource id.
        findViewById(R.id.title_broker).setBackgroundColor(titleColor);
    }

    /**
     * 配置Toolbar主题
     *
     * @param titleText
     * @param resIdBack
     * @param resIdMore
     * @param showBack
     * @param showMore
     */
    protected void configToolBar(String titleText, int resIdBack, int resIdMore, boolean showBack, boolean showMore) {
        /************* 左键 *************/
        llTitleBack = (LinearLayout) findViewById(R.id.title_back);
        // INVISIBLE rather than GONE keeps the button's space reserved in the title bar.
        if (showBack) {
            llTitleBack.setVisibility(View.VISIBLE);
            // This empty listener is replaced further down, where both buttons get their real
            // click handlers.
            llTitleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            imgTitleBack = (ImageView) findViewById(R.id.title_back_img);
            // resIdBack must be a drawable id whenever showBack is true.
            imgTitleBack.setImageResource(resIdBack);
        } else {
            llTitleBack.setVisibility(View.INVISIBLE);
        }
        /************* 左键 *************/

        /************* 右键 *************/
        llTitleMore = (LinearLayout) findViewById(R.id.title_more);
        if (showMore) {
            llTitleMore.setVisibility(View.VISIBLE);
            llTitleMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            imgTitleMore = (ImageView) findViewById(R.id.title_more_img);
            imgTitleMore.setImageResource(resIdMore);
        } else {
            llTitleMore.setVisibility(View.INVISIBLE);
        }
        /************* 右键 *************/

        tvTitleText = (TextView) findViewById(R.id.title_text);
        tvTitleText.setText(titleText);

        // These handlers are set after the visibility branches, so they are the ones that stay on
        // both buttons, shown or not.
        llTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTitleBarLeftImage(v);
            }
        });

        llTitleMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTitleBarRightImage(v);
            }
        });
    }

    /**
     * Overloads Activity.setTitle for a String and writes to the custom title bar, not the window
     * title; it throws NullPointerException if configToolBar has not run.
     */
    public void setTitle(String titleText) {
        tvTitleText.setText(titleText);
    }

    /**
     * 点击右键
     *
     * @param v
     */
    public void onClickTitleBarRightImage(View v) {

    }

    /**
     * 点击左键
     *
     * @param v
     */
    public void onClickTitleBarLeftImage(View v) {
        // By default the left button closes this activity.
        finish();
    }
}
