/*
 * Base for paged pull-to-refresh lists. A subclass passes its list, adapter, list view, start
 * page, page size and action to initParams, then may call getCacheData to show cached items or
 * fetch the first page. getNetWorkData picks an ApiClient call by action. AListCallBack parses the
 * reply, replaces or appends items, and posts the state code to a main-thread handler that
 * refreshes the adapter, sets the end flag and footer text, and returns to idle. The shared
 * MyState moves from 21 (idle) to 18 on a pull refresh and to 19 on a load-more.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.ITag;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.action.LocationShared;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.BacklistBean;
import cn.zenvomex.taokezhushou.app.bean.BaseEntiy;
import cn.zenvomex.taokezhushou.app.bean.CommentBean;
import cn.zenvomex.taokezhushou.app.bean.MyList;
import cn.zenvomex.taokezhushou.app.bean.NMineBean;
import cn.zenvomex.taokezhushou.app.bean.SignInBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.LogoutUtils;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dao.SignInDao;

import com.alibaba.fastjson.JSONObject;
import com.taoke.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class APullListActivity<T extends BaseEntiy> extends BaseActivity
        implements PullToRefreshListView.OnRefreshListener, ITag {

    /**
     * Chooses both the ApiClient call in getNetWorkData and the parser in AListCallBack; for
     * TAOKE_ACTION and MOOD_ACTION the first list item also feeds the heartbeat params.
     */
    public static enum ActionBean {
        TAOKE_ACTION, ENLISTME_ACTION, MEENLIST_ACTION, COMMENT_REP, MOOD_ACTION, BACKLIST_ACTION;
    }

    private static final String TAG = "APullList";

    private View footer;
    private ProgressBar mFooterBar;
    private TextView mFooterText;
    /**
     * Shared with the subclass: its state is 21 when idle, 18 during a pull refresh and 19 during
     * a load-more, and its eof flag stops further load-more.
     */
    private BaseActivity.MyState currState;
    private List<T> lists;
    private BaseAdapter adapter;
    private PullToRefreshListView pullList;
    /**
     * page is the last page requested, reset to 1 by a refresh; tempPage keeps the page from
     * before a refresh so a failed refresh can restore it.
     */
    private int page, pageSize, tempPage;
    private ActionBean action;
    /**
     * Set in initParams to the given key plus the user's uid, so each account reads and writes its
     * own cached list.
     */
    private String cacheKey;
    private TaokeTokenBean mTokenBean;
    private LocationShared locationShared;
    private MyList.ListDataChangeListener listDataChangeListener;
    private View promptView;
    private LinearLayout contentLienar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTokenBean = TaokeTokenBean.getInstance(this);
        if (mTokenBean.isNull()) {
            UITrance.tranceLoginActivity(this);
            finish();
        } else {
            // Built only when a token exists; getNetWorkData returns early while handler is null.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        // Errors here, such as a null adapter before initParams, are ignored so
                        // the footer update below still runs.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    int strId;
                    System.out.println("action:" + msg.what);
                    if (lists.isEmpty()) {
                        currState.setEof(true);
                        strId = R.string.load_empty;
                    } else {
                        // With pageSize 10 and page 2, fewer than 20 items means the last page
                        // came back short, so eof is set and scrolling to the footer no longer
                        // loads; 20 or more keeps load-more open.
                        if (lists.size() < pageSize * page) {
                            currState.setEof(true);
                            strId = R.string.load_full;
                        } else {
                            currState.setEof(false);
                            strId = R.string.load_more;
                        }
                    }
                    // what carries the request state: 18 = pull refresh, 19 = load more
                    switch (msg.what) {
                        case 18:
                            hideRefresh();
                            break;
                        case 19:
                            pullList.onRefreshComplete();
                            break;
                    }
                    // Hides the footer spinner and returns to idle so the next refresh or
                    // load-more is accepted.
                    canel(strId);
                    currState.setCurrState(21);
                };
            };
        }
    }

    protected Handler handler;

    /**
     * Runs through the listener that initParams registers on the MyList. A non-empty TAOKE or MOOD
     * list saves its first item's pid as a heartbeat param, in the first or second slot
     * respectively. With a prompt view, an empty list hides the footer text and shows the prompt
     * in the footer's content layout.
     */
    private void onListDataChange(List list) {
        if (!list.isEmpty()) {
            switch (action) {
                case TAOKE_ACTION:
                    TaokeBean bean = (TaokeBean) list.get(0);
                    String pid = bean.getPid();
                    UITrance.saveHeartbeatParams(mActivity, pid, null);
                    break;
                case MOOD_ACTION:
                    LogoutUtils.v(TAG_MESSAGE, "话题墙注入 pid", null);
                    SignInBean bean2 = (SignInBean) list.get(0);
                    UITrance.saveHeartbeatParams(this, null, bean2.getPid());
                    break;
                default:
                    break;
            }
        }
        if (promptView != null) {
            if (list.isEmpty()) {
                mFooterText.setVisibility(View.GONE);
                contentLienar.setVisibility(View.VISIBLE);
                // Clearing first lets the same prompt view be added again on a later empty result,
                // since a view that still has a parent cannot be added.
                contentLienar.removeAllViews();
                contentLienar.addView(promptView);
            } else {
                mFooterText.setVisibility(View.VISIBLE);
                contentLienar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A promptId of -1 means no empty-state prompt; any other layout is inflated once here and
     * then shown or hidden by onListDataChange.
     */
    protected void initParams(String cacheKey, BaseActivity.MyState currState,
            MyList<T> lists, BaseAdapter adapter, PullToRefreshListView pullList,
            Integer page, Integer pageSize, ActionBean action, int promptId) {
        if (promptId != -1) {
            promptView = getLayoutInflater().inflate(promptId, null);
        }
        initParams(cacheKey, currState, lists, adapter, pullList, page,
                pageSize, action);
    }

    protected void initParams(String cacheKey, BaseActivity.MyState currState,
            MyList<T> lists, BaseAdapter adapter, PullToRefreshListView pullList,
            Integer page, Integer pageSize, ActionBean action) {
        this.cacheKey = cacheKey + mTokenBean.getUid();
        this.currState = currState;
        this.lists = lists;
        this.adapter = adapter;
        this.pullList = pullList;
        // page and pageSize are unboxed here, so they must not be null.
        this.page = page;
        this.pageSize = pageSize;
        listDataChangeListener = new MyList.ListDataChangeListener() {

            @Override
            public void onDataChange(List list) {
                onListDataChange(list);
            }
        };
        lists.setListener(listDataChangeListener);

        footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        mFooterBar = (ProgressBar) footer
                .findViewById(R.id.listview_foot_progress);
        contentLienar = (LinearLayout) footer.findViewById(R.id.content_layout);
        mFooterText = (TextView) footer.findViewById(R.id.listview_foot_more);
        // The footer holds the spinner, the status text and the prompt area; it is added before
        // setAdapter, which older Android versions require for footer views.
        pullList.addFooterView(footer);
        pullList.setAdapter(adapter);
        this.action = action;
        pullList.refreshListener = this;
        pullList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Events go on to the pull list's own handlers because a list view has a single
                // scroll listener and this one takes it.
                pullList.onScrollStateChanged(view, scrollState);
                if (pullList.getChildCount() == 0)
                    return;
                boolean loadMore = false;
                try {
                    // Load-more starts when scrolling settles with the footer as the last visible
                    // row; any exception from the lookup leaves loadMore false.
                    loadMore = pullList.getLastVisiblePosition() == pullList
                            .getPositionForView(footer);
                } catch (Exception e) {
                }
                // Only from idle and before the end, so one load-more runs at a time; page is
                // advanced before the request and stepped back if it fails.
                if (loadMore && currState.getCurrState() == 21
                        && !currState.isEof()) {
                    currState.setCurrState(19);
                    APullListActivity.this.page++;
                    getNetWorkData(APullListActivity.this.page, APullListActivity.this.pageSize,
                            APullListActivity.this.action);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                pullList.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        });

    }

    /**
     * Stores the items under cacheKey on a background thread. Only page-1 results reach here, from
     * a refresh or from the first fetch when no cache existed, so the cache holds one page.
     */
    protected void saveCacheData(final ArrayList<T> beans) {
        Log.v(TAG, "保存缓存信息!");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                getCache().put(cacheKey, beans);
                return null;
            }

        }.execute();
    }

    /**
     * Reads the cache under cacheKey on a background thread and applies the result on the main
     * thread in onPostExecute.
     */
    protected void getCacheData() {
        new AsyncTask<Void, Void, List<T>>() {
            @Override
            protected List<T> doInBackground(Void... params) {
                Log.v(TAG, "获取缓存信息!");
                return (List<T>) getCache().getAsObject(cacheKey);
            }

            @Override
            protected void onPostExecute(List<T> beans) {
                // With no cache, fetch in state 19. The result is appended and, as the first page,
                // written to the cache.
                if (beans == null || beans.isEmpty()) {
                    Log.v(TAG, "缓存信息为空!");
                    currState.setCurrState(19);
                    getNetWorkData(page, pageSize, action);
                } else {
                    lists.clear();
                    lists.addAll(beans);
                    Log.v(TAG, "获取缓存信息成功!");
                    // Cached items are shown without a request and the state is left unchanged;
                    // with pageSize 10 and page 1, 7 cached items mark the end while 10 leave
                    // load-more open.
                    if (lists.size() < APullListActivity.this.pageSize
                            * APullListActivity.this.page) {
                        currState.setEof(true);
                        mFooterText.setText(R.string.load_full);
                    } else {
                        mFooterText.setText(R.string.load_more);
                    }
                    mFooterBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    onLoadSuccess();
                }
            }

        }.execute();
    }

    /**
     * Each request gets its own callback carrying its action, so the reply is parsed with the
     * matching bean type; whether it is a refresh or a load-more is read from currState when the
     * reply arrives.
     */
    class AListCallBack extends ApiClient.ClientAjaxCallback {
        private ActionBean mBean;

        public AListCallBack() {
        }

        public AListCallBack(ActionBean bean) {
            this.mBean = bean;
        }

        @Override
        public void onStart() {
            super.onStart();
            // A load-more shows the footer spinner and loading text; a refresh sets the footer
            // back to the load-more text with the spinner hidden.
            if (currState.getCurrState() == 19) {
                showLoadMore();
            } else if (currState.getCurrState() == 18) {
                canel(R.string.load_more);
            }
        }

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            try {
                JSONObject json = JSONObject.parseObject(t);
                String error = json.getString("error");
                if ("0".equals(error)) {
                    String data = json.getString("data");
                    List<T> beans;
                    // A missing or empty data field parses as an empty array, which clears the
                    // list on refresh and appends nothing on load-more.
                    if (TextUtils.isEmpty(data)) {
                        data = "[]";
                    }
                    switch (mBean) {
                        case TAOKE_ACTION:
                        case MEENLIST_ACTION:
                            beans = (List<T>) TaokeBean.parses(data);
                            break;
                        case ENLISTME_ACTION:
                            beans = (List<T>) NMineBean.parses(data);
                            break;
                        case COMMENT_REP:
                            beans = (List<T>) CommentBean.parses(data);
                            break;
                        case MOOD_ACTION:
                            beans = (List<T>) SignInDao.parses(data);
                            break;
                        case BACKLIST_ACTION:
                            beans = (List<T>) BacklistBean.parses(data);
                            break;
                        default:
                            // An action with no parser restores tempPage and returns; the finally
                            // block still posts the state.
                            page = tempPage;
                            return;
                    }
                    // A refresh replaces the list and rewrites the cache; load more appends, and
                    // the first page (loaded when there was no cache) is cached too.
                    if (currState.getCurrState() == 18) {
                        lists.clear();
                        lists.addAll(beans);
                        saveCacheData((ArrayList<T>) beans);
                        onRefreshSuccess();
                    } else if (currState.getCurrState() == 19) {
                        lists.addAll(beans);
                        if (page == 1) saveCacheData((ArrayList<T>) beans);
                    }
                    onLoadSuccess();
                } else {
                    // 1125: no more data
                    if ("1125".equals(error)) {
                        // The end is marked without rolling the page back; the finally block still
                        // runs.
                        currState.setEof(true);
                        return;
                    }
                    showToast("请求错误:错误码(" + error + ")");
                    rollBackPage();
                }
            } catch (Exception e) {
                // Any parse or cast failure rolls the page back.
                rollBackPage();
                e.printStackTrace();
                Log.e("data", t);
                showToast("服务器压力山大!");
            } finally {
                // Runs on every reply path, including the returns above, so the handler always
                // updates the adapter and footer and sets the state back to 21.
                handler.sendEmptyMessage(currState.getCurrState());
            }
        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
            // Transport failures never reach the handler, so the footer or pull header, the page
            // and the idle state are restored here directly.
            super.onFailure(t, strMsg);
            if (currState.getCurrState() == 19) {
                canel(R.string.load_error);
                page--;
            }
            if (currState.getCurrState() == 18) {
                pullList.onRefreshComplete();
                page = tempPage;
            }
            currState.setCurrState(21);
        }

    };

    /**
     * A failed load gives its page back: one page for load more, the page before the refresh for a
     * refresh.
     */
    private void rollBackPage() {
        if (currState.getCurrState() == 19)
            page--;
        else
            page = tempPage;
    }

    /**
     * Hook run after a refresh has replaced the list with page 1, before onLoadSuccess.
     */
    protected void onRefreshSuccess() {
    }

    /**
     * Hook run after each parsed list reply and after cached items are shown.
     */
    protected void onLoadSuccess() {
    }

    protected void getNetWorkData(int page, int pageSize, ActionBean action) {
        // Without a token the screen is finishing (login is open) and has no handler.
        if (handler == null) return;
        // No callback fires when offline, so the page, the state and the pull header are reset here.
        if (!NetworkUtils.isConnected(this)) {
            rollBackPage();
            pullList.onRefreshComplete();
            currState.setCurrState(21);
            showToast(R.string.not_network);
            mFooterBar.setVisibility(View.GONE);
            mFooterText.setText(R.string.not_network);
            return;
        }
        AListCallBack callBack = new AListCallBack(action);
        switch (action) {
            case TAOKE_ACTION:
                locationShared = LocationShared.getInstance(this);
                String lat = locationShared.getLocationlat();
                String lng = locationShared.getLocationlon();
                // TAOKE_ACTION queries around the stored latitude and longitude with a fixed
                // radius string.
                String radius = "10000";
                ApiClient.pullLocalPlan(mTokenBean.getUid(),
                        mTokenBean.getSid(), page + "", pageSize + "", lat,
                        lng, radius, callBack);
                break;
            case ENLISTME_ACTION:
                ApiClient.pullApplyMine(mTokenBean.getUid(),
                        mTokenBean.getSid(), page + "", pageSize + "", callBack);
                break;
            case MEENLIST_ACTION:
                ApiClient.pullMyApply(mTokenBean.getUid(), mTokenBean.getSid(),
                        page + "", pageSize + "", callBack);
                break;
            case COMMENT_REP:
                // The comment, mood and backlist calls take sid before uid, unlike the first
                // three.
                ApiClient
                        .getCmList(mTokenBean.getSid(), mTokenBean.getUid(), page
                                + "", pageSize + "", callBack);
                break;
            case MOOD_ACTION:
                callBack = new AListCallBack(action);
                ApiClient
                        .pullSubList(mTokenBean.getSid(), mTokenBean.getUid(),
                                page + "", pageSize + "", callBack);
                break;
            case BACKLIST_ACTION:
                ApiClient.blist(mTokenBean.getSid(), mTokenBean.getUid(), page
                        + "", pageSize + "", callBack);
                break;
            default:
                new Exception("action is error!");
        }
    }

    /**
     * Ends the pull refresh and hands it the current time, formatted by StringUtils.fromatDate.
     */
    private void hideRefresh() {
        pullList.onRefreshComplete(StringUtils.fromatDate(
                System.currentTimeMillis(), 1));
    }

    /**
     * Every finished load ends here: sets the footer text and hides the footer spinner.
     */
    protected void canel(int strId) {
        mFooterText.setText(strId);
        canel();
    }

    protected void canel(String str) {
        mFooterText.setText(str);
        canel();
    }

    private void canel() {
        mFooterBar.setVisibility(View.GONE);
    }

    private void showLoadMore() {
        mFooterBar.setVisibility(View.VISIBLE);
        mFooterText.setText(R.string.load_ing);
    }

    @Override
    public void onRefresh() {
        // A pull while a request is running is dismissed at once, so refresh and load-more never
        // overlap.
        if (currState.getCurrState() != 21) {
            pullList.onRefreshComplete();
        } else {
            mFooterText.setText(R.string.load_more);
            mFooterBar.setVisibility(View.GONE);
            currState.setCurrState(18);
            currState.setEof(false);
            // With page 3 before the pull, a failed refresh restores 3 and the next load-more asks
            // for page 4.
            tempPage = page;
            getNetWorkData(page = 1, pageSize, action);
        }
    }

}
