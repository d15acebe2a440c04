/*
 * Shows the status home screen: a row for the current user's own status, then three lists of other
 * users' statuses (unviewed, fully viewed and muted). All of these are rebuilt from the local
 * status database. Lifecycle order matters: onViewCreated finds the views and creates the handler,
 * onCreateOptionsMenu wires the search box, and onResume redraws the own-status row, builds the
 * three adapters and asks the server for status data. Server replies arrive as EventBus events
 * while the fragment is between onStart and onStop; onMessageEvent writes them to the database and
 * calls refreshStatus. refreshStatus replaces the adapters that search filtering works on, and
 * delayed tasks on mHandler are dropped in onDestroyView.
 */
package com.chat.android.status.view;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.android.R;
import com.chat.android.app.activity.NewHomeScreenActivty;
import com.chat.android.app.dialog.CommonAlertDialog;
import com.chat.android.app.utils.AppUtils;
import com.chat.android.app.utils.MyLog;
import com.chat.android.app.utils.WhatsappStatusCircle;
import com.chat.android.app.widget.CircleImageView;
import com.chat.android.core.CoreActivity;
import com.chat.android.core.CoreController;
import com.chat.android.core.SessionManager;
import com.chat.android.core.connectivity.NetworkChangeReceiver;
import com.chat.android.core.database.ContactDB_Sqlite;
import com.chat.android.core.model.ReceviceMessageEvent;
import com.chat.android.core.model.SendMessageEvent;
import com.chat.android.core.socket.MessageService;
import com.chat.android.core.uploadtoserver.FileUploadDownloadManager;
import com.chat.android.status.controller.SharedPrefUtil;
import com.chat.android.status.controller.StatusData;
import com.chat.android.status.controller.StatusSocketEvents;
import com.chat.android.status.controller.StatusUploadUtil;
import com.chat.android.status.controller.StatusUtil;
import com.chat.android.status.controller.interfaces.MyInternetListener;
import com.chat.android.status.controller.interfaces.OnListClickListener;
import com.chat.android.status.model.StatusModel;
import com.chat.android.status.view.activity.MyStatusListActivity;
import com.chat.android.status.view.activity.StatusAddActivity;
import com.chat.android.status.view.activity.StatusPrivacyActivity;
import com.chat.android.status.view.activity.StatusViewActivity;
import com.chat.android.status.view.adapter.StatusAdapter;
import com.chat.android.textstatus.CircleView.CircularStatusView;
import com.chat.android.textstatus.TextStatusActivity;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for four sources: adapter row callbacks (onItemClick), taps on its own
 * views (onClick), connectivity changes (networkAvailable) and the mute confirmation dialog
 * (onPositiveBtnClick and onNegativeBtnClick).
 */
public class StatusHomeFragment extends Fragment implements OnListClickListener, View.OnClickListener, MyInternetListener, CommonAlertDialog.DialogListener {
    /**
     * Each section key is passed to its StatusAdapter. onItemClick also matches the same string
     * when an adapter reports a whole section by name instead of a single status row.
     */
    public static final String TYPE_RECENT = "type_recent";

    /**
     * Base wait for the empty-search check in onItemClick, which adds 100 ms to it.
     */
    private static final int SEARCH_VISIBILITY_DELAY = 200;

    public static final String TYPE_VIEWED = "type_viewed";

    public static final String TYPE_MUTED = "type_muted";
    /**
     * Request code sent with the camera and storage permission request in requestPermission.
     */
    private static final int STATUS_RUNTIME_PERMISSION_CODE = 10;

    private static final String TAG = "StatusHomeFragment";

    /**
     * Replaced with new instances on every refreshStatus. setSearchResult filters whichever
     * instances are current, so they must exist first; the first refreshStatus runs in onResume.
     */
    private StatusAdapter adapterRecent, adapterViewed, adapterMute;
    private RecyclerView mRvRecent, mRvViewed, mRvMuteList;

    private ImageView ivMyStatusDetail;
    private ImageView ivStatusAddSmallIcon;

    private String profileImage = "https://images.example/profiles/thumbs/profile-1.jpg";
    private TextView tvMyStatusDesc, tvRecentUpdatesTitle, tvViewedUpdatesTitle, tvMuteListTitle, tvSearchEmptyMsg;
    /**
     * Created in onViewCreated on the main thread, so every posted Runnable runs on the UI thread.
     * Its queue is emptied in onDestroyView.
     */
    private Handler mHandler;
    private CircularStatusView circular_status_view;
    private SessionManager sessionManager;

    /**
     * Rewritten by each call to checkMyStatusAvailable: true when the database holds at least one
     * status of the current user.
     */
    private boolean isMyStatusAvailable = false;
    private ContactDB_Sqlite contactDB_sqlite;
    private String currentUserName, mCurrentUserId;
    private String from;
    private FileUploadDownloadManager fileUploadDownloadMgnr;

    /**
     * True only between onResume and onPause; networkAvailable reads it.
     */
    private boolean appOpen;
    private View myStatusContainer;

    private SearchView searchView;
    private AutoCompleteTextView searchTextView;
    private WhatsappStatusCircle whatsappStatusCircleView;
    private CircleImageView ivMyStatus;
    /**
     * Number of the current user's own statuses, as last counted by checkMyStatusAvailable.
     * updateMyStatus uses it as the segment count of the status ring.
     */
    private int myTotalStatusCount = 0;
    private TextView text_status_caption;
    private RelativeLayout status_text_layout;

    /**
     * Set to true the first time networkAvailable reports no connection.
     */
    private boolean isNetworkFailed = false;

    /**
     * One receiver instance, registered in onStart and unregistered in onStop, so the two calls
     * always work on the same object.
     */
    private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_status_home, container, false);
    }

    private de.hdodenhof.circleimageview.CircleImageView status_text_image;

    @Override
    public void onStart() {
        super.onStart();
        MyLog.d(TAG, "onStart: performance");
        // Events are delivered only while the fragment is started; onStop unregisters, so updates
        // that arrive while stopped are picked up by the reload in onResume.
        EventBus.getDefault().register(this);
        registerNetworkReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unRegisterReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Delayed tasks still waiting need this screen's views and activity, which go now.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        MyLog.d(TAG, "onViewCreated: ");

        sessionManager = SessionManager.getInstance(getActivity());

        // A Handler created with no Looper argument binds to the current thread's looper, which is
        // the main thread here.
        mHandler = new Handler();


        contactDB_sqlite = new ContactDB_Sqlite(getActivity());

        // from and mCurrentUserId both hold the session's user id. mCurrentUserId is read again
        // from the session when a status ack arrives.
        from = sessionManager.getCurrentUserID();
        currentUserName = sessionManager.getnameOfCurrentUser();
        mCurrentUserId = sessionManager.getCurrentUserID();
        MyLog.d(TAG, "onViewCreated: currentUserId: " + mCurrentUserId);

        fileUploadDownloadMgnr = new FileUploadDownloadManager(getActivity());
        // Clears the status-running flag when the screen is built; a status response event clears
        // it again.
        SharedPrefUtil.setStatusRunning(false);

        ivMyStatusDetail = rootView.findViewById(R.id.iv_my_status_details);

        rootView.findViewById(R.id.tv_my_status).setOnClickListener(this);
        rootView.findViewById(R.id.iv_add_status).setOnClickListener(this);

        tvMyStatusDesc = rootView.findViewById(R.id.tv_my_status_desc);
        tvMyStatusDesc.setOnClickListener(this);
        rootView.findViewById(R.id.fab_add_status).setOnClickListener(this);
        rootView.findViewById(R.id.fab_text_status).setOnClickListener(this);

        // The text-status button is shown only when the app name resource equals one fixed name,
        // compared ignoring case; otherwise it is removed from the layout.
        if(getString(R.string.app_name).equalsIgnoreCase("Demo Chat"))
        {
            rootView.findViewById(R.id.fab_text_status).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.fab_text_status).setVisibility(View.GONE);

        }

        status_text_layout = rootView.findViewById(R.id.status_text_layout);
        circular_status_view = rootView.findViewById(R.id.circular_status_view);
        status_text_image = rootView.findViewById(R.id.status_text_image);
        text_status_caption = rootView.findViewById(R.id.text_status_caption);

        status_text_layout.setOnClickListener(this);

        ivMyStatusDetail.setOnClickListener(this);

        rootView.findViewById(R.id.my_status_click_area).setOnClickListener(this);

        tvSearchEmptyMsg = rootView.findViewById(R.id.search_empty_msg);

        myStatusContainer = rootView.findViewById(R.id.my_status_container);

        tvRecentUpdatesTitle = rootView.findViewById(R.id.tv_recent_updates);

        tvViewedUpdatesTitle = rootView.findViewById(R.id.tv_viewed_updates);
        tvMuteListTitle = rootView.findViewById(R.id.tv_muted_status);

        mRvRecent = rootView.findViewById(R.id.rv_status_recent);
        mRvViewed = rootView.findViewById(R.id.rv_status_viewed);
        mRvMuteList = rootView.findViewById(R.id.rv_status_mute);

        ivStatusAddSmallIcon = rootView.findViewById(R.id.iv_add_icon_small);

        whatsappStatusCircleView = rootView.findViewById(R.id.whatsapp_status_circle);
        ivMyStatus = rootView.findViewById(R.id.iv_add_status);

        // Each list needs its own layout manager instance, because RecyclerView does not allow one
        // LayoutManager to be shared between lists.
        mRvRecent.setLayoutManager(AppUtils.getDefaultLayoutManger(getActivity()));
        mRvViewed.setLayoutManager(AppUtils.getDefaultLayoutManger(getActivity()));
        mRvMuteList.setLayoutManager(AppUtils.getDefaultLayoutManger(getActivity()));
        // With nested scrolling off, the three lists do not handle scroll gestures themselves, and
        // scrolling is left to the enclosing layout.
        ViewCompat.setNestedScrollingEnabled(mRvRecent, false);
        ViewCompat.setNestedScrollingEnabled(mRvViewed, false);
        ViewCompat.setNestedScrollingEnabled(mRvMuteList, false);

        // Without this flag the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MyLog.d(TAG, "onCreateOptionsMenu: --Home fragment---");
        // Inflate the options menu from XML
        if (menu != null) {
            // Clears whatever the host already put in the menu, so only this fragment's items
            // remain and repeated calls do not duplicate them.
            menu.clear();
        }
        getActivity().getMenuInflater().inflate(R.menu.fragment_status, menu);

        // Expired statuses are pruned whenever the menu is built, as well as in onResume.
        int deletedCount = CoreController.getStatusDB(getActivity()).deleteOldStatus();
        MyLog.d(TAG, "onCreateOptionsMenu: deleted result " + deletedCount);

        MenuItem searchMenuItem = menu.findItem(R.id.search_icon);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Looks up a different item id from the search item found above; if the menu has no such
        // item, nothing is wired.
        setSearchViewCollapseExpand(menu);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting collapses and empties the box first. Clearing the text can fire
                // onQueryTextChange with an empty string, which restores the full lists; the
                // setSearchResult call after that reapplies the submitted query.
                searchView.setIconifiedByDefault(true);
                searchView.setIconified(true);

                searchView.setQuery("", false);
                searchView.clearFocus();

                setSearchResult(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filters live on every text change; an empty string restores the unfiltered
                // lists.
                setSearchResult(query);
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tvSearchEmptyMsg.setVisibility(View.GONE);
                // Returning false lets SearchView carry out its default close behaviour after the
                // privacy item is shown again.
                menu.findItem(R.id.status_privacy).setVisible(true);
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The privacy item stays hidden for as long as the search box is expanded.
                menu.findItem(R.id.status_privacy).setVisible(false);
            }
        });

        // The search box starts collapsed, empty and without focus each time the menu is built.
        searchView.setIconifiedByDefault(true);
        searchView.setQuery("", false);
        searchView.clearFocus();
        searchView.setIconified(true);

        searchTextView = searchView.findViewById(R.id.search_src_text);

        searchTextView.setTextColor(Color.WHITE);

        // Reset the cursor drawable so the search field uses the default cursor
        try {
            // The reflective access can fail on platform versions that lack or restrict this
            // private field; the failure is only logged and search still works.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, 0);

        } catch (Exception e) {
            MyLog.e(TAG, "onCreateOptionsMenu: ", e);
        }
    }

    /**
     * A non-empty query hides the own-status row and filters all three adapters, which report
     * their results back through onItemClick with a section name. A null or empty query shows the
     * row again, hides the no-results message and rebuilds every adapter from the database, which
     * discards any filtered state.
     */
    private void setSearchResult(String query) {
        if (query != null && query.length() > 0) {
            MyLog.d(TAG, "StatusAdapter setSearchResult: " + query);
            myStatusContainer.setVisibility(View.GONE);
            adapterRecent.getFilter().filter(query);
            adapterViewed.getFilter().filter(query);
            adapterMute.getFilter().filter(query);
        } else {
            tvSearchEmptyMsg.setVisibility(View.GONE);
            myStatusContainer.setVisibility(View.VISIBLE);
            refreshStatus();
        }
    }

    /**
     * While the item is expanded the host activity's action bar is hidden, and it is shown again
     * on collapse. Both callbacks cast the host to NewHomeScreenActivty, so this only works inside
     * that activity.
     */
    private void setSearchViewCollapseExpand(Menu menu) {
        MenuItem item = menu.findItem(R.id.chatsc_searchIcon);
        if (item != null) {
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    ((NewHomeScreenActivty) getActivity()).getSupportActionBar().show();
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    ((NewHomeScreenActivty) getActivity()).getSupportActionBar().hide();
                    return true;
                }
            });
            MenuItemCompat.setActionView(item, searchView);
        }
    }

    /**
     * Listens for connectivity broadcasts on the host activity's context, for as long as the
     * fragment is started.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkChangeReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // must stay paired with the registration in onStart.
        getActivity().unregisterReceiver(networkChangeReceiver);
    }


    /**
     * Builds one section's list from every user who has statuses, taking each user's latest status
     * as the row. viewedCount is total minus unviewed. Example: total 3, unviewed 1 gives viewed
     * 2, so the user goes in recent; total 3, unviewed 0 gives viewed 3, so the user goes in
     * viewed. Muted users go only to the muted list. As a side effect the section's title and list
     * are shown or hidden.
     */
    private List<StatusModel> getOtherStatus(String type) {
        List<StatusModel> statusModelList = new LinkedList<>();
        LinkedList<String> statusIdList = CoreController.getStatusDB(getActivity()).getStatusUserIds();
        if (statusIdList != null) {
            // Removing the current user keeps their own statuses out of all three lists; they
            // appear only in the own-status row.
            statusIdList.remove(mCurrentUserId);
        }
        if (statusIdList != null && statusIdList.size() != 0) {
            // The section is shown before the loop and hidden again afterwards if no user matched.
            switch (type) {
                case TYPE_RECENT:
                    tvRecentUpdatesTitle.setVisibility(View.VISIBLE);
                    mRvRecent.setVisibility(View.VISIBLE);
                    break;
                case TYPE_VIEWED:
                    tvViewedUpdatesTitle.setVisibility(View.VISIBLE);
                    mRvViewed.setVisibility(View.VISIBLE);
                    break;
                case TYPE_MUTED:
                    tvMuteListTitle.setVisibility(View.VISIBLE);
                    mRvMuteList.setVisibility(View.VISIBLE);
                    break;
            }
            for (String userId : statusIdList) {
                StatusModel recentStatus = CoreController.getStatusDB(getActivity()).getRecentStatus(userId);
                boolean isMutedUser = CoreController.getStatusDB(getActivity()).isMutedUser(recentStatus.getUserId());

                int totalStatus = CoreController
                        .getStatusDB(getActivity()).getStatusCount(userId);
                // A user counts as fully viewed only when viewedCount equals totalStatus, which
                // means the unviewed count is 0.
                int viewedCount = totalStatus - CoreController.getStatusDB(getActivity()).getUnViewedStatusCount(recentStatus.getUserId());

                if (type.equals(TYPE_VIEWED)) {
                    if (totalStatus == viewedCount && !isMutedUser) {
                        statusModelList.add(recentStatus);
                    }
                } else if (type.equals(TYPE_RECENT)) {
                    if (totalStatus > viewedCount && !isMutedUser) {
                        statusModelList.add(recentStatus);
                    }
                } else if (type.equals(TYPE_MUTED)) {
                    if (isMutedUser) {
                        statusModelList.add(recentStatus);
                    }
                }

            }

            // Hides sections that ended up empty. The muted list also has its adapter detached in
            // that case.
            switch (type) {
                case TYPE_RECENT:
                    if (statusModelList.size() == 0) {
                        tvRecentUpdatesTitle.setVisibility(View.GONE);
                        mRvRecent.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_VIEWED:
                    if (statusModelList.size() == 0) {
                        tvViewedUpdatesTitle.setVisibility(View.GONE);
                        mRvViewed.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_MUTED:
                    if (statusModelList.size() == 0) {
                        tvMuteListTitle.setVisibility(View.GONE);
                        mRvMuteList.setAdapter(null);
                        mRvMuteList.setVisibility(View.GONE);
                    }
                    break;
            }

        } else {
            // No other users have statuses, so the section is hidden without running any database
            // queries.
            switch (type) {
                case TYPE_RECENT:
                    tvRecentUpdatesTitle.setVisibility(View.GONE);
                    mRvRecent.setVisibility(View.GONE);
                    break;
                case TYPE_VIEWED:
                    tvViewedUpdatesTitle.setVisibility(View.GONE);
                    mRvViewed.setVisibility(View.GONE);
                    break;
                case TYPE_MUTED:
                    tvMuteListTitle.setVisibility(View.GONE);
                    mRvMuteList.setVisibility(View.GONE);
                    break;
            }
        }

        return statusModelList;
    }

    /**
     * Every call creates a new adapter over a new list, so filters applied to the previous adapter
     * are dropped. The fourth constructor argument is false here and in setViewedAdapter, and true
     * in setMuteListAdapter.
     */
    private void setRecentAdapter() {

        List<StatusModel> myList = getOtherStatus(TYPE_RECENT);
        MyLog.e(TAG, "Recent" + myList.size());
        adapterRecent = new StatusAdapter(getActivity(), myList, TYPE_RECENT, false, this);
        mRvRecent.setAdapter(adapterRecent);
        adapterRecent.notifyDataSetChanged();
    }

    private void setViewedAdapter() {

        List<StatusModel> myList = getOtherStatus(TYPE_VIEWED);
        MyLog.e(TAG, "Viewed" + myList.size());
        adapterViewed = new StatusAdapter(getActivity(), myList, TYPE_VIEWED, false, this);
        mRvViewed.setAdapter(adapterViewed);
        adapterViewed.notifyDataSetChanged();
    }

    private void setMuteListAdapter() {

        List<StatusModel> myList = getOtherStatus(TYPE_MUTED);
        MyLog.e(TAG, "MuteList" + myList.size());
        adapterMute = new StatusAdapter(getActivity(), myList, TYPE_MUTED, true, this);
        mRvMuteList.setAdapter(adapterMute);
        adapterMute.notifyDataSetChanged();
    }


    /**
     * StatusViewActivity receives the status id, owner id, an already formatted upload time and
     * whether the status belongs to the current user.
     */
    private void startStatusViewActivity(String status_id, String userId, String time, boolean isMyStatus) {
        Intent intent = new Intent(getActivity(), StatusViewActivity.class);
        intent.putExtra("id", status_id);
        intent.putExtra("user_id", userId);
        intent.putExtra("status_uploaded_time", time);
        intent.putExtra("my_status", isMyStatus);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the host activity. The privacy item opens the privacy screen, and
        // both then fall through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        } else if (item.getItemId() == R.id.status_privacy) {
            startPrivacyActivity();
        }
        return super.onOptionsItemSelected(item);
    }


    private void startPrivacyActivity() {
        Intent intent = new Intent(getContext(), StatusPrivacyActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void onItemClick(int position, Object o, boolean muteClick) {

        try {
            StatusModel statusModel = null;
            String typeName = "";
            if (o instanceof StatusModel) {
                statusModel = (StatusModel) o;
            } else {
                typeName = (String) o;
            }
            if (statusModel != null) {
                if (muteClick) {
                    StatusUtil.showMuteUnDialog(getActivity(), statusModel, this);
                } else {
                    // Passes false as the last getStatusTime argument; the own-status row passes
                    // true.
                    startStatusViewActivity(statusModel.getId(), statusModel.getUserId(), AppUtils.getStatusTime(getActivity(), statusModel.getTimeUploaded(), false), false);
                }
            } else {
                switch (typeName) {
                    case TYPE_RECENT:
                        if (position == 0) {
                            tvRecentUpdatesTitle.setVisibility(View.GONE);
                            mRvRecent.setVisibility(View.GONE);
                        } else {
                            tvRecentUpdatesTitle.setVisibility(View.VISIBLE);
                            mRvRecent.setVisibility(View.VISIBLE);
                        }
                        break;
                    case TYPE_VIEWED:
                        if (position == 0) {
                            tvViewedUpdatesTitle.setVisibility(View.GONE);
                            mRvViewed.setVisibility(View.GONE);
                        } else {
                            tvViewedUpdatesTitle.setVisibility(View.VISIBLE);
                            mRvViewed.setVisibility(View.VISIBLE);
                        }
                        break;
                    case TYPE_MUTED:
                        if (position == 0) {
                            tvMuteListTitle.setVisibility(View.GONE);
                            mRvMuteList.setVisibility(View.GONE);
                        } else {
                            tvMuteListTitle.setVisibility(View.VISIBLE);
                            mRvMuteList.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // Waits 300 ms (SEARCH_VISIBILITY_DELAY 200 + 100), giving the other sections'
                // callbacks time to set their visibility. The empty-result message then appears
                // only if all three lists are hidden.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRvMuteList.getVisibility() != View.VISIBLE &&
                                mRvRecent.getVisibility() != View.VISIBLE && mRvViewed.getVisibility() != View.VISIBLE) {
                            if (searchTextView != null) {
                                String searchStr = searchTextView.getText().toString();
                                // The message quotes the text currently in the search box; if the
                                // box is not found, the message keeps its previous text.
                                tvSearchEmptyMsg.setText("No search results found for '" + searchStr + "'");
                            }
                            tvSearchEmptyMsg.setVisibility(View.VISIBLE);

                        } else {
                            tvSearchEmptyMsg.setVisibility(View.GONE);
                        }
                    }
                }, SEARCH_VISIBILITY_DELAY + 100);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "onItemClick: ", e);
        }

    }

    @Override
    public void onClick(View view) {
        // The four own-status views share one action: view the latest own status, or add one if
        // none exists.
        switch (view.getId()) {
            case R.id.tv_my_status:
            case R.id.tv_my_status_desc:
            case R.id.my_status_click_area:
            case R.id.iv_add_status:
                startNextPage();
                break;
            case R.id.iv_my_status_details:
                startMyStatusListActivity(getActivity());
                break;
            case R.id.fab_text_status:
                // Opens the text-status editor with a fade transition instead of the slide used
                // for the other screens.
                Intent intent = new Intent(getActivity(), TextStatusActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            case R.id.fab_add_status:
                startStatusAddPage();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.e(TAG, "onActivityResult");
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void startMyStatusListActivity(FragmentActivity activity) {
        Intent intent = new Intent(getActivity(), MyStatusListActivity.class);
        // Started through the activity with request code 9, so the result is delivered to the host
        // activity.
        activity.startActivityForResult(intent, 9);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Opens the viewer on the current user's latest status. If the database has none, it opens the
     * add-status flow instead.
     */
    private void startNextPage() {
        StatusModel myRecentStatus = CoreController.getStatusDB(getActivity()).getRecentStatus(mCurrentUserId);
        if (myRecentStatus != null) {
            // Because the lookup was made by mCurrentUserId, this is true unless the stored user
            // id is null or different.
            boolean my_status = myRecentStatus.getUserId() != null &&
                    myRecentStatus.getUserId().equals(mCurrentUserId);
            String time = AppUtils.getStatusTime(getActivity(), myRecentStatus.getTimeUploaded(), true);
            startStatusViewActivity(myRecentStatus.getId(), myRecentStatus.getUserId(), time, my_status);
        } else {
            startStatusAddPage();
        }
    }

    /**
     * Counts own statuses in the database and stores both the count and the yes/no result in
     * fields for updateMyStatus.
     */
    private boolean checkMyStatusAvailable() {
        MyLog.d(TAG, "checkMyStatusAvailable: ");
        myTotalStatusCount = CoreController.getStatusDB(getActivity()).getStatusCount(mCurrentUserId);

        isMyStatusAvailable = myTotalStatusCount > 0;
        MyLog.d(TAG, "checkMyStatusAvailable: " + myTotalStatusCount);
        return isMyStatusAvailable;
    }


    private void startStatusAddPage() {
        // Below Android M permissions are granted at install, so the add screen opens without a
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkCameraPermission() && checkWriteExternalStoragePermission()) {
                Intent intent = new Intent(getActivity(), StatusAddActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            } else {
                // When either permission is missing, only the request is made; the add screen is
                // not opened in this call.
                requestPermission();
            }
        } else {
            Intent intent = new Intent(getActivity(), StatusAddActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
        }

    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                STATUS_RUNTIME_PERMISSION_CODE);
    }


    private boolean checkWriteExternalStoragePermission() {
        return (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }


    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onResume() {
        super.onResume();
        MyLog.d(TAG, "onResume: performance");

        appOpen = true;
        // Sets the profile picture as the own-status image when there are no own statuses;
        // updateMyStatus then loads it again from the session path.
        loadProfilePicIfNoStatus();
        int deletedcount = CoreController.getStatusDB(getActivity()).deleteOldStatus();
        MyLog.d(TAG, "onResume deleted result: " + deletedcount);

        MyLog.d(TAG, "onResume: currentUserId: " + mCurrentUserId);

        // Hides the host's progress dialog after one second. This assumes the host is a
        // CoreActivity; the task is dropped if the view is destroyed first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((CoreActivity) getActivity()).hidepDialog();
            }
        }, 1000);

        updateMyStatus();
        // Clears any gallery selection left over from an earlier add-status flow.
        StatusData.getInstance().selectedGalleryItems = null;
        refreshStatus();

        // Asks for the user's status history from the server; replies reach onMessageEvent while
        // the fragment is registered.
        MessageService.getStatusHistory(mCurrentUserId);

        // The receiver calls this fragment's networkAvailable on each connectivity change.
        NetworkChangeReceiver.setListener(this);

        // A full status fetch is requested on every resume until the shared-preference flag
        // reports that one has completed.
        if(!SharedPrefUtil.isFetchAllCompleted()){
            StatusSocketEvents.fetchAllStatus(getActivity());
        }

        // Gives any pending status uploads another attempt each time the screen resumes.
        StatusUploadUtil.getInstance().checkAndUploadStatus(getActivity());

        MyLog.d(TAG, "onResume: 2");
    }

    private void loadProfilePicIfNoStatus() {
        isMyStatusAvailable = checkMyStatusAvailable();
        if (!isMyStatusAvailable) {
            // set profile picture
            AppUtils.loadProfilePic(getActivity(),ivMyStatus);
        }
    }

    /**
     * Redraws the own-status row in one of three states. For a latest text status it shows a
     * coloured 200 by 200 oval with the caption and a ring split into myTotalStatusCount portions.
     * For a latest media status it shows the image with a ring of total segments, 0 of them
     * viewed. With no statuses it shows the profile picture and the add prompt. Any exception is
     * logged and may leave the row partly updated.
     */
    private void updateMyStatus() {
        Log.d(TAG, "updateMyStatus: ");
        try {
            isMyStatusAvailable = checkMyStatusAvailable();

            if (myTotalStatusCount > 0) {
                ivStatusAddSmallIcon.setVisibility(View.GONE);
                ivMyStatusDetail.setVisibility(View.VISIBLE);
                StatusModel statusM = CoreController.getStatusDB(getActivity()).getRecentStatus(mCurrentUserId);
                tvMyStatusDesc.setText(AppUtils.getStatusTime(getActivity(), statusM.getTimeUploaded(), true));

                if(statusM.isTextstatus())
                {
                    whatsappStatusCircleView.setVisibility(View.INVISIBLE);
                    ivMyStatus.setVisibility(View.INVISIBLE);
                    status_text_layout.setVisibility(View.VISIBLE);

                    circular_status_view.setVisibility(View.VISIBLE);

                    circular_status_view.setPortionsCount(myTotalStatusCount);

                    // Width and height are raw pixel values, not dp.
                    status_text_image.setLayoutParams(new RelativeLayout.LayoutParams(200, 200));


                    ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
                    drawable.setIntrinsicWidth(200);
                    drawable.setIntrinsicHeight(200);
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse; the catch at the end of the method handles it.
                    drawable.getPaint().setColor(Color.parseColor(statusM.getTextstatus_color_code()));

                    status_text_image.setImageDrawable(drawable);

                    text_status_caption.setText(statusM.getTextstatus_caption());

                }else {
                    status_text_layout.setVisibility(View.GONE);

                    ivMyStatus.setVisibility(View.VISIBLE);
                    whatsappStatusCircleView.setVisibility(View.VISIBLE);
                    whatsappStatusCircleView.setTotal(myTotalStatusCount);
                    // Own statuses are drawn with no viewed segments, so every segment of the ring
                    // looks unviewed.
                    whatsappStatusCircleView.setViewed(0);
                    text_status_caption.setText("");

                    StatusUtil.setImage(getActivity(), ivMyStatus, statusM);
                }

            } else {

                status_text_layout.setVisibility(View.GONE);
                ivMyStatus.setVisibility(View.VISIBLE);
                text_status_caption.setText("");
                String userProfilePic = SessionManager.getInstance(
                        getActivity()).getUserProfilePic();

                // Strips one leading "./" from the stored path; for example "./pic/a.jpg" becomes
                // "pic/a.jpg".
                String newfileName = userProfilePic.replaceFirst("^\\./", "");

                // With an empty path, no request is made and the image view keeps what it already
                // shows.
                if (!newfileName.isEmpty()) {
                    String profileUrl = "https://media.example/"
                            + newfileName;

                    Picasso.with(
                            getActivity())
                            .load(profileUrl)
                            .error(R.drawable.personprofile)
                            .into(ivMyStatus);
                }

                ivMyStatusDetail.setVisibility(View.GONE);
                ivStatusAddSmallIcon.setVisibility(View.VISIBLE);
                whatsappStatusCircleView.setVisibility(View.GONE);

                tvMyStatusDesc.setText(getString(R.string.tap_to_add_status_update));
            }

        } catch (Exception e) {
            Log.e(TAG, "updateMyStatus: ", e);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops networkAvailable from treating the screen as open while it is paused.
        appOpen = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReceviceMessageEvent event) {
        if (event != null && event.getEventName() != null) {
            switch (event.getEventName()) {
                case "sc_media_status":
                    MyLog.e(TAG, "onMessageEvent: EVENT_STATUS");
                    addNewStatusFromServer(event, false);
                    break;
                case "sc_media_status_ack":
                    try {
                        MyLog.d(TAG, "onMessageEvent: EVENT_STATUS_ACK ");
                        // The muted-user count is read before and after the ack only so that both
                        // values can be logged.
                        int count = CoreController.getStatusDB(getActivity()).getMutedUsersCount();
                        MyLog.d(TAG, "onMessageEvent: " + count);
                        // Reads the user id from the session again before handling the ack, in
                        // case it has changed since the view was created.
                        mCurrentUserId = sessionManager.getCurrentUserID();
                        StatusUtil.statusAckResult(getActivity(), event, mCurrentUserId);
                        int newCount = CoreController.getStatusDB(getActivity()).getMutedUsersCount();
                        MyLog.d(TAG, "onMessageEvent: EVENT_STATUS_ACK ");
                        MyLog.e(TAG, "onMessageEvent: EVENT_STATUS_ACK " + newCount + "mutedOldCount" + count);
                        refreshStatus();
                        MyLog.e(TAG, "onMessageEvent: EVENT_STATUS_ACK refreshStatus");
                    } catch (Exception e) {
                        MyLog.e(TAG, "onMessageEvent: ", e);
                    }
                    break;
                case "sc_remove_media_status":
                    MyLog.d(TAG, "onMessageEvent: EVENT_STATUS_DELETE");
                    StatusUtil.afterStatusDelete(event, getActivity());

                    // Deletion handling is followed 2 s later by a list refresh, hiding the
                    // progress dialog and redrawing the own-status row. This needs the host to be
                    // a CoreActivity at that time; leaving the screen first drops it.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshStatus();
                            MyLog.e(TAG, "HIDE");
                            ((CoreActivity) getActivity()).hidepDialog();
                            updateMyStatus();
                        }
                    }, 2000);

                    break;
                case "sc_get_media_status":
                    MyLog.d(TAG, "onMessageEvent: EVENT_STATUS_FETCH_ALL");
                    StatusUtil.afterFetchAllResponse(event, getActivity());
                    break;
                case "sc_mute_status":
                    MyLog.d(TAG, "onMessageEvent: EVENT_STATUS_MUTE");
                    StatusUtil.afterMuteResponse(event, getActivity());
                    break;
                case "sc_get_offline_status":
                    addNewStatusFromServer(event, true);
                    MyLog.d(TAG, "onMessageEvent: EVENT_STATUS_OFFLINE");
                    break;
                case "sc_media_status_response":
                    try {
                        MyLog.d(TAG, "onMessageEvent: EVENT_STATUS_RESPONSE ");
                        // A status response clears the running flag that onViewCreated also
                        // clears.
                        SharedPrefUtil.setStatusRunning(false);
                    } catch (Exception e) {
                        MyLog.e(TAG, "onMessageEvent: ", e);
                    }
                    break;
                case "sc_media_message_status_update":
                    MyLog.d(TAG, "onMessageEvent: EVENT_STATUS_UPDATE ");
                    StatusUtil.statusAckByOthers(getActivity(), event, mCurrentUserId);
                    break;
                case "sc_get_offline_deleted_status":
                    // Only the first payload object is parsed. When "err" parses to 0, each
                    // entry's doc_id is deleted from the database and the lists are rebuilt. An
                    // entry that fails is skipped so the remaining deletions still run.
                    String data = event.getObjectsArray()[0].toString();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(data);

                        Log.e(TAG, "EVENT_STATUSDELETE: " + jsonObject);

                        if (jsonObject.has("err")) {
                            int err = Integer.valueOf(jsonObject.getString("err"));
                            if (err == 0) {

                                if (jsonObject.has("status")) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("status");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {
                                            String docId = jsonArray.getJSONObject(i).getString("doc_id");
                                            CoreController.getStatusDB(getActivity()).deleteStatus(docId);
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                refreshStatus();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;
            }
        }
    }


    /**
     * Synchronized so that two payloads are not saved at the same time through this fragment.
     * History payloads can carry a "result" array, where {"result":[a,b]} saves two statuses, or a
     * single status object. Live payloads are always a single object. Parse errors are logged and
     * whatever was already saved is kept.
     */
    private synchronized void addNewStatusFromServer(ReceviceMessageEvent event, boolean history) {
        try {
            String eventResult = event.getObjectsArray()[0].toString();
            Log.e(TAG, "addNewStatusFromServer: " + eventResult);
            if (history) {
                JSONObject jsonObject = new JSONObject(eventResult);
                if (jsonObject.has("result")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            StatusModel statusModel = StatusUtil.getPojoFromJson(jsonArray.getJSONObject(i));
                            saveStatus(statusModel);
                        }
                    }
                } else {
                    StatusModel statusModel = StatusUtil.getPojoFromJson(new JSONObject(eventResult));
                    saveStatus(statusModel);
                }
            } else {
                StatusModel statusModel = StatusUtil.getPojoFromJson(new JSONObject(eventResult));
                saveStatus(statusModel);
            }


        } catch (Exception e) {
            MyLog.e(TAG, "addNewStatusFromServer: ", e);
        }

    }

    /**
     * Drops null statuses, the current user's own statuses, users this user has blocked and users
     * who have blocked this user. The duplicate check uses the doc id as received. A new status
     * gets the doc id userId-id before insertion; for example user "u1" and id "s9" give "u1-s9".
     * The lists are then rebuilt and an ack is sent with that doc id.
     */
    private void saveStatus(StatusModel statusModel) {
        if (statusModel != null) {
            MyLog.d(TAG, "addNewStatusFromServer: " + statusModel.getId());
            if (statusModel.getUserId().equals(mCurrentUserId)) {
                Log.i(TAG, "addNewStatusFromServer: current user status");
                return;
            }
            String blockedStatus = contactDB_sqlite.getBlockedStatus(statusModel.getUserId(), false);
            if (blockedStatus.equals("1")) {
                return;
            }

            //get block status of me
            String blockedMeStatus = contactDB_sqlite.getBlockedMineStatus(statusModel.getUserId(), false);
            if (blockedMeStatus.equals("1")) {
                return;
            }

            int alreadyAvailableCount = CoreController.getStatusDB(getActivity()).getStatusCountByDocId(statusModel.getDocId());
            MyLog.e(TAG, "addNewStatusFromServer: " + statusModel.getDocId());
            MyLog.d(TAG, "addNewStatusFromServer: 0");
            if (alreadyAvailableCount == 0) {
                String toUserId = statusModel.getUserId();
                String docId = statusModel.getUserId() + "-" + statusModel.getId();
                statusModel.setDocId(docId);
                CoreController.getStatusDB(getActivity())
                        .insertNewStatus(Collections.singletonList(statusModel), mCurrentUserId);
                refreshStatus();

                // The ack is sent only after the local insert, and only for statuses that were not
                // already stored.
                StatusSocketEvents.sendAckToServer(getActivity(), toUserId, docId, statusModel.getId(), "2");
            }
        }
    }


    /**
     * Rebuilds the recent, viewed and muted sections in that order. Each rebuild queries the
     * database per user and resets its section's visibility.
     */
    private void refreshStatus() {
        setRecentAdapter();
        setViewedAdapter();
        setMuteListAdapter();
    }

    @Override
    public void networkAvailable(boolean isNetworkAvailable) {
        MyLog.d(TAG, "networkAvailable: " + isNetworkAvailable);

        if (!isNetworkAvailable) {
            isNetworkFailed = true;
        }

        if (appOpen && isNetworkAvailable && isNetworkFailed) {
            MyLog.d(TAG, "networkAvailable: true & app open ");
        }
    }

    @Override
    public void onPositiveBtnClick(Object object) {
        try {
            StatusModel statusModel = (StatusModel) object;
            StatusUtil.muteUnmute(getActivity(), statusModel);
            refreshStatus();
        } catch (Exception e) {
            MyLog.e(TAG, "onPositiveBtnClick: ", e);
        }
    }

    @Override
    public void onNegativeBtnClick() {
        MyLog.d(TAG, "onNegativeBtnClick: cancel ");
    }

    /**
     * Posts a request for statuses deleted while the user was offline; the reply is handled by the
     * sc_get_offline_deleted_status case in onMessageEvent.
     */
    private void getOfflineDeletedStatus() {
        SendMessageEvent messageEvent = new SendMessageEvent();
        messageEvent.setEventName("sc_get_offline_deleted_status");
        JSONObject data = new JSONObject();
        try {
            data.put("from", mCurrentUserId);
            messageEvent.setMessageObject(data);
            EventBus.getDefault().post(messageEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        Log.e(TAG, "setMenuVisibility" + menuVisible);
        if(menuVisible){
            getOfflineDeletedStatus();
        }
        super.setMenuVisibility(menuVisible);
    }
}
