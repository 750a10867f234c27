/*
 * Hosts the live-show tabs: a tab strip over a ViewPager with one page per tag. The tags from the
 * arguments are the starting list, and initView then requests the current list (id 200030) with
 * the stored tag version. The reply reaches handleResult through a static handler that holds a
 * weak reference, and the pager adapter and tab strip are rebuilt from it. On an error status the
 * old tags stay, and an empty view with a retry link appears that sends the request again.
 */
package com.alsania.packagetype.tutu.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.AppConfig;
import com.alsania.domain.FragmentCache;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.hall.PagerSlidTab;
import com.tutu.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LiveShowsTuTuFragment extends BaseFragment implements View.OnClickListener {
    private PagerSlidTab tabs;
    private ViewPager pager;
    private RelativeLayout emptyView;
    private View statusBarView;

    private Activity activity;
    private TextView retryText;

    /**
     * Cloned from the argument list in initView and replaced by the reply's tag list on success;
     * selectTab copes with it being null.
     */
    private ArrayList<FragmentCache> tags = new ArrayList<>();
    private boolean needLoad = true;
    /**
     * Created in onCreate, before initView sends the first request; selectTab also uses it for its
     * delayed switch.
     */
    private LiveShowsHandler handler;

    /**
     * The tag list is carried in the arguments so initView can read it back once the view is
     * built.
     */
    public static LiveShowsTuTuFragment newInstance(ArrayList<FragmentCache> tag) {
        LiveShowsTuTuFragment fragment = new LiveShowsTuTuFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Rebuilds the pager on every reply, error included, so the page set matches tags.
     */
    private void handleResult(HashMap<Object, Object> map) {
        if (map != null) {
            int statusCode = (int) map.get(ApiPaths.statusCodeKey);
            String statusMessage = (String) map.get(ApiPaths.messageKey);
            if (statusCode == ApiPaths.statusFlag) {
                tags = (ArrayList<FragmentCache>) map.get("tag");
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                retryText.setVisibility(View.VISIBLE);
            }
            LiveShowsPagerAdapter adapter = new LiveShowsPagerAdapter(this.getChildFragmentManager(), tags);
            pager.setAdapter(adapter);
            // ViewPager raises a limit below 1 to its default of 1, so neighbouring pages are
            // still built ahead.
            pager.setOffscreenPageLimit(0);

            // 4 dp converted to pixels for this screen; at density 3.0 that is 12 px.
            int pageMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources()
                            .getDisplayMetrics());
            pager.setPageMargin(pageMargin);
            tabs.setViewPager(pager, tags);
        }
    }

    /**
     * The reply map arrives on the handler, which passes it to handleResult without checking the
     * message id.
     */
    private void loadTags() {
        HashMap<Object, Object> map = new HashMap<>();
        map.put("ver", AppConfig.getInstance().getTagVersion());
        ServiceTask task = new ServiceTask(200030, map);
        getHostActivity().addTask(task, getHostActivity(), handler);
    }

    @Override
    public void initData() {

    }

    /**
     * Switches to the first tag whose id, as a string, equals id; "5" matches a tag with id 5. The
     * switch runs 200 ms later through the handler. Before initView, or with no match, nothing
     * happens.
     */
    public void selectTab(String id) {
        if (tags == null || pager == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            if (id.equals(tags.get(i).getId() + "")) {
                if (null != handler) {
                    final int index = i;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pager.setCurrentItem(index);
                        }
                    }, 200);
                }
                return;
            }
        }
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.tutu_fragment_live_shows, null);
    }

    /**
     * True once initView has bound the views; applyStatusBar does nothing before that.
     */
    private boolean initialized;

    @SuppressLint("NewApi")
    @Override
    protected void initView() {
        activity = getHostActivity();
        emptyView = (RelativeLayout) findViewById(R.id.rl_room_list_empty);
        statusBarView = findViewById(R.id.v_room_list_status);
        tabs = (PagerSlidTab) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        retryText = (TextView) findViewById(R.id.tv_retry);
        retryText.setOnClickListener(this);
        // Sizes the spacer view to the status bar height so the tabs start below it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight());
        statusBarView.setLayoutParams(lp);

        Bundle arguments = getArguments();
        ArrayList<FragmentCache> list = (ArrayList<FragmentCache>) arguments.getSerializable("tag");
        if (list != null) {
            // Working on a shallow clone keeps changes to tags out of the argument list.
            tags = (ArrayList<FragmentCache>) list.clone();
        }
        tabs.setDefaultTextPadding(DensityUtils.dpToPx(activity, 10));
        tabs.setTextColor(getResources().getColor(R.color.tutu_home_tab_text_color_normal));
        tabs.setSelectedTextColor(getResources().getColor(R.color.tutu_home_tab_text_color_selected), 17);

        initialized = true;
        // The views are bound before the status bar is styled and before the request is sent,
        // because the reply uses emptyView, pager and tabs.
        applyStatusBar();
        loadTags();
    }

    /**
     * Public and guarded by initialized, so callers may invoke it before the view exists.
     */
    public void applyStatusBar() {
        if (!initialized) {
            return;
        }
        StatusBarUtils.setStatusBarColor(getActivity(), statusBarView, R.color.transparent, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_retry) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            // INVISIBLE keeps the retry link's layout space; handleResult shows it again on the
            // next error.
            findViewById(R.id.tv_retry).setVisibility(View.INVISIBLE);
            loadTags();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new LiveShowsHandler(new WeakReference<>(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued messages whose what is 200030 are removed from the handler.
        handler.removeMessages(200030);
    }

    /**
     * Static, so a queued message holds the fragment only through the weak reference and does not
     * keep it alive.
     */
    private static class LiveShowsHandler extends Handler {
        private WeakReference<LiveShowsTuTuFragment> fragmentRef;

        LiveShowsHandler(WeakReference<LiveShowsTuTuFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef.get() == null) {
                return;
            }
            // msg.obj is cast to the reply map; handleResult returns early on null.
            fragmentRef.get().handleResult((HashMap<Object, Object>) msg.obj);
        }
    }

    /**
     * FragmentPagerAdapter keeps each page it made in the child fragment manager under its item
     * id, and calls getItem only when no page with that id exists.
     */
    public class LiveShowsPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<FragmentCache> tagList = new ArrayList<>();

        public LiveShowsPagerAdapter(FragmentManager fm, ArrayList<FragmentCache> tags) {
            super(fm);
            // Holds the caller's list itself, not a copy.
            this.tagList = tags;
        }

        @Override
        public Fragment getItem(int position) {
            // tag id 1 is the category page, the rest are plain tag pages
            if (tagList.get(position).getId() == 1) {
                // The tag's live status is handed to the page and ends up in its arguments.
                return CategoryRoomTuTuFragment.newInstance(tagList.get(position).getLiveStatus());
            } else {
                return RoomTagTuTuFragment.newInstance(tagList.get(position).getId(), tagList.get(position).getLiveStatus());
            }
        }

        /** Pages are kept by tag id, so a new tag list never gets another tag's page. */
        @Override
        public long getItemId(int position) {
            return tagList.get(position).getId();
        }

        @Override
        public int getCount() {
            return tagList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tagList.get(position).getTitle();
        }
    }
}
