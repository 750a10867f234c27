/*
 * Builds a list footer from a layout and switches its parts between numbered display states;
 * createView must run before setState, because setState works on the views that createView stores.
 */
package com.alsania.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tutu.ui.R;

public class LoadMoreFooter {
	private Activity activity;
	private View rootView;
	private LinearLayout contentLayout;
	/** 当前加载更多的图标 */
	private ProgressBar loadingProgress;
	/** 当前加载更多的文字提示信息 */
	private TextView loadingText;
	/** 啊哦已经没有分页了,什么都不显示 */
	private LinearLayout noMoreLayout;

	public LoadMoreFooter(Activity activity) {
		this.activity = activity;
	}

	public View createView() {
		rootView = activity.getLayoutInflater().inflate(R.layout.loadingmore,
				null);
		loadingProgress = (ProgressBar) rootView
				.findViewById(R.id.pb_loading_more);
		loadingText = (TextView) rootView.findViewById(R.id.tv_loading_more);
		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout1);
		noMoreLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_search_no_more);

		// Spinner, text and the no-more block all start hidden until setState picks a state.
		loadingProgress.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
		noMoreLayout.setVisibility(View.GONE);
		
		return rootView;
	}
	
	/**
	 * State 0 shows the row with no spinner or text, 1 adds the spinner and the loading string, 2
	 * and 3 show fixed text without a spinner, and 4 swaps the row for the no-more block; any
	 * other value changes nothing.
	 */
	public void setState(int state) {
		switch (state) {
		case 0:
			loadingProgress.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			noMoreLayout.setVisibility(View.GONE);
			break;
		case 1:
			loadingProgress.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			noMoreLayout.setVisibility(View.GONE);
			loadingText.setText(R.string.now_upload);
			break;
		case 2:
			loadingProgress.setVisibility(View.GONE);
			loadingText.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			noMoreLayout.setVisibility(View.GONE);
			loadingText.setText("没有更多了");
			break;
		case 3:
			loadingProgress.setVisibility(View.GONE);
			loadingText.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			noMoreLayout.setVisibility(View.GONE);
			loadingText.setText("更多主播正在补妆中....");
			break;
		// State 4 touches only the two containers, so spinner and text keep whatever visibility an
		// earlier state gave them.
		case 4:
			contentLayout.setVisibility(View.GONE);
			noMoreLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

}
