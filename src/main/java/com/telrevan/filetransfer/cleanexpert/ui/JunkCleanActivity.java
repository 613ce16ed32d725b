/*
 * Scans the device for junk in three kinds (running processes, app caches, and apk, log and temp
 * files), shows the results in an expandable list with one group per category, and cleans the
 * entries the user leaves ticked. Three scan tasks start together from onCreate; their callbacks
 * fill mCategories and post numbered messages to mHandler, which updates the header and, once all
 * three finished flags are set, reveals the clean button. Group and child checkboxes keep each
 * category's selectedCount and each item's selected flag, which feed the selected-size header and
 * decide what clearAll processes. Cleaning runs on a worker thread that reports each step through
 * mHandler, and checkCleanComplete waits for the needed flags before emptying the list and
 * finishing. Selecting and clearing the cache group depends on the app's accessibility service,
 * which requestAccessibility sends the user to system settings to enable.
 */
package com.telrevan.filetransfer.cleanexpert.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pnd.adshandler.AdHandler;

import com.app.share.activity.BaseActivity;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.cleanexpert.GlobalAccessService;
import com.telrevan.filetransfer.cleanexpert.callback.ScanCallback;
import com.telrevan.filetransfer.cleanexpert.model.JunkCategory;
import com.telrevan.filetransfer.cleanexpert.model.JunkItem;
import com.telrevan.filetransfer.cleanexpert.task.CacheScanTask;
import com.telrevan.filetransfer.cleanexpert.task.FileScanTask;
import com.telrevan.filetransfer.cleanexpert.task.ProcessScanTask;
import com.telrevan.filetransfer.cleanexpert.util.JunkUtils;
import com.telrevan.filetransfer.cleanexpert.ui.widget.JunkHeaderView;
import com.telrevan.filetransfer.permissionpromp.PermissionPrompt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class JunkCleanActivity extends BaseActivity {
    /**
     * Header row added to the list; its progress, titleText and sizeText show scan progress, then
     * the selected size, then the completion message.
     */
    private JunkHeaderView mHeaderView;

    /**
     * Built after the child-click listener that uses it, which is fine because that listener only
     * runs on clicks made after setAdapter.
     */
    private BaseExpandableListAdapter mListAdapter;
    /**
     * Created in onCreate on the main thread, so every message the scan callbacks and clean steps
     * send through it is handled there, where views may be touched.
     */
    private Handler mHandler;
    private LinearLayout mCleanLayout;

    /**
     * One flag per scan task; showResultsIfReady reveals the results only when all three are true.
     */
    private boolean mProcessScanFinished = false;
    private boolean mCacheFinished = false;
    private boolean mFileScanFinished = false;
    /**
     * Set by the 4353, 4352 and 4354 messages; checkCleanComplete reads them to decide when
     * cleaning is over.
     */
    private boolean mProcessCleaned = false;
    private boolean mCacheClearFinished = false;

    private boolean mFilesCleaned = false;
    /**
     * Cleared by initCategories and showResultsIfReady, set just before startScan so onCreate does
     * not start the scan twice.
     */
    private boolean mScanStarted = false;
    private Button btn;
    /**
     * Makes updateProgress push the header to 90 only on the first progress message of any scan.
     */
    private boolean mProgressInited;
    /**
     * Holds the state of the group checkbox clicked most recently; checkCleanComplete uses it to
     * decide whether to also wait for the cache step.
     */
    boolean selectAllChecked;

    /**
     * Keyed by adapter group position 0 to 4, and each key equals its category's type, so the
     * adapter and clearAll look groups up by position directly.
     */
    private HashMap<Integer, JunkCategory> mCategories = null;

    /**
     * Null until clearAll shows it; checkCleanComplete checks for null before dismissing it.
     */
    private ProgressDialog mCleanDlg;

    /**
     * Serves both as the countdown tick interval and as the length of each color animation, so a
     * new sweep starts just as the previous one ends.
     */
    private final int duration = 4000;
    /**
     * Ticks every 4 s for up to 60 s, about fifteen ticks; showResultsIfReady and onDestroy cancel
     * it once the scan is done or the screen closes.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, duration) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick sweeps the main background through green, blue, orange and red over one
            // full tick period, and the toolbar below gets the same sweep.
            ObjectAnimator colorAnim = ObjectAnimator.ofObject((View) JunkCleanActivity.this.findViewById(R.id.rl_mainbg), "backgroundColor", new ArgbEvaluator(),

                    0xff23b176, Color.BLUE, 0xffffa500, Color.RED);
            colorAnim.setDuration(duration);
            colorAnim.start();

            ObjectAnimator colorAnim2 = ObjectAnimator.ofObject((View) JunkCleanActivity.this.findViewById(R.id.toolbar), "backgroundColor", new ArgbEvaluator(),

                    0xff23b176, Color.BLUE, 0xffffa500, Color.RED);
            colorAnim2.setDuration(duration);
            colorAnim2.start();

        }

        @Override
        public void onFinish() {

        }
    };
    private AdHandler adsHelper;


    /**
     * Total of all category sizes, recorded at the moment cleaning starts.
     */
    private long mTotalJunkSize;
    private LinearLayout adsBannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.junkclean_activity_junk_clean);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.junk_title);

        // The banner view from AdHandler is placed into this container right away.
        adsBannerContainer = findViewById(R.id.adsBannerjunk);
        adsHelper = new AdHandler();



        adsBannerContainer.addView(adsHelper.getBannerView(this));
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Dispatches on msg.what; the begin codes 4113 and 4129 are not listed and fall to
        // default, while cache begin shares the progress branch.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data;
                switch (msg.what) {
                    // cache scan begin / progress
                    case 4097:
                    case 4098:
                        // The first progress message of any scan moves the header to 90 and later
                        // ones leave it alone.
                        updateProgress();
                        // The cache begin message carries no item, so the scanning text is updated
                        // only when one is attached.
                        if (null != msg.obj) {
                            mHeaderView.titleText.setText(getString(R.string.junk_clean_scanning) + ((JunkItem) msg.obj).packageName);
                        }
                        mHeaderView.sizeText.setText(JunkUtils.formatShortFileSize(JunkCleanActivity.this, getTotalSize()));
                        break;
                    // process scan progress
                    case 4114:
                        updateProgress();
                        // Process and file progress always attach the scanned item; process rows
                        // show the package name, file rows the path.
                        mHeaderView.titleText.setText(getString(R.string.junk_clean_scanning) + ((JunkItem) msg.obj).packageName);
                        // getTotalSize sums the category sizes filled in so far, so this figure
                        // grows as each scan's onFinish adds its results.
                        mHeaderView.sizeText.setText(JunkUtils.formatShortFileSize(JunkCleanActivity.this, getTotalSize()));
                        break;
                    // process scan finished
                    case 4115:
                        // Each finish message sets its own flag and asks showResultsIfReady, so
                        // whichever scan finishes last triggers the results view.
                        mProcessScanFinished = true;
                        showResultsIfReady();

                        break;
                    // cache scan finished
                    case 4099:
                        System.out.println("0345 step 1");

                        mCacheFinished = true;
                        showResultsIfReady();

                        break;
                    // file scan progress
                    case 4130:
                        updateProgress();
                        mHeaderView.titleText.setText(getString(R.string.junk_clean_scanning) + ((JunkItem) msg.obj).path);
                        mHeaderView.sizeText.setText(JunkUtils.formatShortFileSize(JunkCleanActivity.this, getTotalSize()));
                        break;

                    // file scan finished
                    case 4131:
                        mFileScanFinished = true;
                        showResultsIfReady();
                        break;
                    // process clean finished
                    case 4353:
                        System.out.println("0348 step 1");

                        // Sent by clearAll right after the selected processes are killed.
                        mProcessCleaned = true;
                        checkCleanComplete();

                        break;


                    // file clean finished
                    case 4354:
                        // The file step reports through mHandler, which clearAll hands to
                        // JunkUtils.cleanFiles.
                        mFilesCleaned = true;
                        checkCleanComplete();

                        break;

                    // cache clean finished
                    case 4352:
                        // clearAll sends this itself when no cache entry is selected, so this flag
                        // is set in both cases.
                        mCacheClearFinished = true;
                        checkCleanComplete();
                        data = msg.getData();
                        if (data != null && data.getBoolean("hanged", false)) {
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        mCleanLayout = findViewById(R.id.ll_clean);
        btn = findViewById(R.id.do_junk_clean);
        // Stays disabled until showResultsIfReady sees all three scans finished.
        btn.setEnabled(false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing needs the accessibility service; without it the click opens settings
                // and nothing is cleaned.
                if (isAccessibilityEnabled()) {
                    // Disabled at once so a second tap cannot start another clean thread.
                    btn.setEnabled(false);

                    clearAll();
                } else {
                    requestAccessibility();
                }
            }
        });
        ExpandableListView listView = findViewById(R.id.junk_list);

        // Must run after btn is looked up, because initCategories disables it, and before the
        // adapter is built, because the adapter reads mCategories.
        initCategories();

        mHeaderView = new JunkHeaderView(this, listView);
        mHeaderView.titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Added before setAdapter, so the header is the first row and group positions in the
        // adapter are unaffected by it.
        listView.addHeaderView(mHeaderView);
        listView.setGroupIndicator(null);
        listView.setChildIndicator(null);
        listView.setDividerHeight(0);
        // Tapping a top-level row expands or collapses the sub-rows that directly follow it in the
        // same group.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                JunkItem item = (JunkItem) mListAdapter.getChild(groupPosition, childPosition);
                // The apk group, sub-rows themselves, and rows with a path in group 5 do nothing
                // when tapped.
                if (groupPosition == 2 || item.subItem ||
                        (groupPosition == 5 && !item.subItem && item.path != null)) {

                } else {
                    // 显示子列
                    int childCount = mListAdapter.getChildrenCount(groupPosition);
                    // Walks forward from the tapped row, flipping expanded on each sub-row until
                    // the next top-level row; with rows A, a1, a2, B, tapping A flips a1 and a2
                    // and stops at B.
                    for (int i = childPosition + 1; i < childCount; i++) {
                        item = (JunkItem) mListAdapter.getChild(groupPosition, i);
                        if (!item.subItem) { // 展开结束
                            break;
                        }
                        item.expanded = !item.expanded;
                    }
                    mListAdapter.notifyDataSetChanged();
                }
                // Returning false leaves the list to do its default child-click handling.
                return false;
            }
        });

        mListAdapter = new BaseExpandableListAdapter() {

            @Override
            public int getGroupCount() {

                // Five groups, one per category created by initCategories.
                return mCategories.size();
            }


            @Override
            public int getChildrenCount(int groupPosition) {
                // checkCleanComplete sets items to null after cleaning, so a null list counts as
                // zero children.
                return (mCategories.get(groupPosition).items != null) 
                        ? mCategories.get(groupPosition).items.size() : 0;
            }


            @Override
            public Object getGroup(int groupPosition) {
                return mCategories.get(groupPosition);
            }


            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return mCategories.get(groupPosition).items.get(childPosition);
            }


            @Override
            public long getGroupId(int groupPosition) {
                // Ids are not used for identity here because hasStableIds returns false.
                return 0;

            }


            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return 0;
            }


            @Override
            public boolean hasStableIds() {
                return false;
            }


            @Override
            public View getGroupView(int groupPosition, boolean isExpanded,
                                     View convertView, ViewGroup parent) {

                // Reuses convertView when the list passes one in, keeping its views in a
                // GroupHolder tag so lookups happen once per row view.
                GroupHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(JunkCleanActivity.this).inflate(R.layout.junkclean_group_list, null);
                    holder = new GroupHolder();
                    holder.packageNameText = convertView.findViewById(R.id.package_name);
                    holder.packageSizeText = convertView.findViewById(R.id.package_size);
                    holder.selectBox = convertView.findViewById(R.id.btn_select);
                    holder.arrowIcon = convertView.findViewById(R.id.arrow);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupHolder) convertView.getTag();
                }

                // The arrow shows down while the group is collapsed and up while it is open.
                if (isExpanded == false) {
                    holder.arrowIcon.setImageResource(R.drawable.down);
                } else {
                    holder.arrowIcon.setImageResource(R.drawable.up);
                }


                final JunkCategory category = mCategories.get(groupPosition);
                holder.packageNameText.setText(category.mName);
                holder.packageSizeText.setText(JunkUtils.formatShortFileSize(JunkCleanActivity.this, category.size));
                System.out.println("JunkCleanActivity.getGroupView " + category.mName + " " + category.selectedCount + " " + category.items);

                // The group box is ticked only when every item is selected; with 3 items and
                // selectedCount 2 it is unticked, and at 3 it becomes ticked.
                holder.selectBox.setChecked(category.selectedCount > 0 && category.items != null
                        && category.selectedCount == category.items.size());
                // A category whose size is still zero cannot be toggled.
                holder.selectBox.setEnabled(category.size > 0);
                // The listener is rebound on each bind because a reused row view may now show a
                // different category.
                holder.selectBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("JunkCleanActivity.onClick " + category.type + " " + category.mName + " " + category.items);
                        CheckBox selectBox = (CheckBox) v;
                        // Selecting the cache group needs the accessibility service; without it
                        // the box is reset to unticked and the settings screen is opened.
                        if (category.mName.equals(getString(R.string.cache_clean)) && !isAccessibilityEnabled()) {
                            selectBox.setChecked(false);
                            requestAccessibility();
                        } else {
                            // Applies the new box state to every item in the category and sets
                            // selectedCount to the list size or zero to match.
                            selectAllChecked = selectBox.isChecked();
                            System.out.println("JunkCleanActivity.onCheckedChanged");
                            for (JunkItem item : category.items) {
                                item.selected = selectAllChecked;
                            }
                            if (selectAllChecked) {
                                category.selectedCount = category.items.size();
                            } else {
                                category.selectedCount = 0;
                            }
                            // Redraws the rows so child boxes follow the group box, then refreshes
                            // the selected size shown in the header.
                            notifyDataSetChanged();
                            updateSelectedSize();

                        }
                    }
                });


                return convertView;
            }


            @Override
            public View getChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {

                // Child row views are inflated anew for each call rather than reused, because the
                // layout depends on whether the row is expanded and whether it is a sub-row.
                final JunkCategory category = mCategories.get(groupPosition);
                final JunkItem childItem = category.items.get(childPosition);
                System.out.println("JunkCleanActivity.getChildView " + category.type + " " + childItem.name);
                View view = null;
                ChildHolder holder = null;


                // Rows with expanded false get the placeholder layout inflated below instead of
                // their content, so collapsed sub-rows take no visible space.
                if (childItem.expanded == true) {
                    if (childItem.subItem == true) {
                        view = LayoutInflater.from(JunkCleanActivity.this).inflate(R.layout.junkclean_level2_item_list, null);
                    } else {
                        view = LayoutInflater.from(JunkCleanActivity.this).inflate(R.layout.junkclean_level1_item_list, null);
                    }
                    // The holder is created fresh here and is not stored on the view.
                    holder = new ChildHolder();
                    holder.junkTypeText = view.findViewById(R.id.junk_type);
                    holder.junkSizeText = view.findViewById(R.id.junk_size);
                    holder.appIcon = view.findViewById(R.id.app_image);
                    holder.selectBox = view.findViewById(R.id.btn_select);
                    // only the process (0) and apk (2) groups show an icon
                    if (groupPosition == 0 || groupPosition == 2) {
                        holder.appIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.appIcon.setVisibility(View.GONE);
                    }

                    // Group 0 rows load the icon of the installed app named by packageName; a
                    // missing package leaves the icon empty.
                    if (groupPosition == 0) {
                        try {
                            ApplicationInfo info = getPackageManager().getApplicationInfo(childItem.packageName, 0);
                            Drawable logo = getPackageManager().getApplicationIcon(info);

                            holder.appIcon.setImageDrawable(logo);

                        } catch (PackageManager.NameNotFoundException e) {

                            e.printStackTrace();
                        }
                    } else if (groupPosition == 2) {

                        try {
                            // Pointing sourceDir and publicSourceDir at the apk path lets the
                            // package manager load the icon from the archive file; a null archive
                            // result throws and the catch leaves the icon unset.
                            PackageInfo packageinfo = getPackageManager().getPackageArchiveInfo(childItem.path, 0);
                            packageinfo.applicationInfo.sourceDir = childItem.path;
                            packageinfo.applicationInfo.publicSourceDir = childItem.path;
                            Drawable apk_icon = getPackageManager().getApplicationIcon(packageinfo.applicationInfo);
                            holder.appIcon.setImageDrawable(apk_icon);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else {
                        // Other groups hide the icon view and clear it.
                        holder.appIcon.setImageDrawable(null);

                    }

                    // Ticking or unticking one row adds or removes one from selectedCount, which
                    // the group box compares with the item count on the next redraw.
                    holder.selectBox.setOnClickListener(new  View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean selectLocalChecked = ((CheckBox) v).isChecked();
                            childItem.selected = selectLocalChecked;
                            if (selectLocalChecked) {
                                category.selectedCount ++;
                            } else {
                                category.selectedCount --;
                            }
                            notifyDataSetChanged();
                            updateSelectedSize();
                        }
                    });
                    // Set after the click listener is bound; a click listener is not fired by
                    // setChecked, so this does not change selectedCount.
                    holder.selectBox.setChecked(childItem.selected);
                    holder.junkTypeText.setText(childItem.name);
                    holder.junkSizeText.setText(JunkUtils.formatShortFileSize(JunkCleanActivity.this, childItem.size));
                } else {
                    // Collapsed rows use this placeholder layout.
                    view = LayoutInflater.from(JunkCleanActivity.this).inflate(R.layout.junkclean_item_null, null);
                }

                return view;
            }


            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }

        };

        listView.setAdapter(mListAdapter);

        // initCategories has just cleared mScanStarted, so the countdown animation and the three
        // scans start here on each onCreate.
        if (!mScanStarted) {
            mScanStarted = true;

            timer.start();
            startScan();
        }
    }

    /**
     * Sets the header to 90 on the first call and does nothing afterwards.
     */
    private void updateProgress() {
        if (!mProgressInited) {
            mHeaderView.setProgress(90);
            mProgressInited = true;
        }
    }

    private void clearAll() {
        mTotalJunkSize = getTotalSize();
        // Indeterminate, cancelable dialog that checkCleanComplete later dismisses.
        mCleanDlg = ProgressDialog.show(this, null, "Cleaning...", true, true);
        // Process killing, cache clearing and file deletion run off the main thread; each step
        // reports back by posting to mHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Group 0 holds process entries; each selected one has its background processes
                // killed by package name.
                ArrayList<JunkItem> items = mCategories.get(0).items;
                for (JunkItem item : items) {
                    if (item.selected) {
                        JunkUtils.killBackgroundProcesses(item.packageName);
                    }
                }
                System.out.println("0348 step 0");

                // Posted after the kill loop regardless of how many entries were selected, so the
                // process step always reports done.
                mHandler.obtainMessage(4353).sendToTarget();
                JunkCategory category = mCategories.get(1);
                if (category.selectedCount > 0) {
                    JunkUtils.clearCache(mHandler);
                } else {
                    // A skipped cache step reports done too, as checkCleanComplete may wait for it.
                    mHandler.obtainMessage(4352).sendToTarget();
                }

                // Collects entries from the apk, log and temp groups into one new list so the
                // category lists themselves are left untouched.
                items = new ArrayList<JunkItem>();
                items.addAll(mCategories.get(2).items);
                items.addAll(mCategories.get(4).items);
                items.addAll(mCategories.get(3).items);
                // Unselected entries are dropped, leaving only what the user kept ticked; if none
                // remain the empty list is still passed on.
                Iterator<JunkItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    JunkItem item = iterator.next();
                    if (!item.selected) {
                        iterator.remove();
                    }
                }

                JunkUtils.cleanFiles(items, mHandler);
            }
        }).start();

    }

    /**
     * Resets the scan and clean flags and builds the five empty categories; the keys put here are
     * the group positions the adapter and clearAll use.
     */
    private void initCategories() {
        mScanStarted = false;
        mCacheFinished = false;
        mProcessScanFinished = false;
        mCacheClearFinished = false;
        mProcessCleaned = false;

        // Replaces any earlier map, so results from a previous scan do not carry over.
        mCategories = new HashMap<Integer, JunkCategory>();
        btn.setEnabled(false);

        JunkCategory category;

        // Cache category, type 1, group 1; it is the group whose checkbox and clearing need the
        // accessibility service.
        category = new JunkCategory();
        category.type = 1;
        category.mName = getString(R.string.cache_clean);
        category.items = new ArrayList<JunkItem>();
        mCategories.put(1, category);

        category = new JunkCategory();
        category.type = 0;
        category.mName = getString(R.string.process_clean);
        category.items = new ArrayList<JunkItem>();
        mCategories.put(0, category);

        category = new JunkCategory();
        category.type = 2;
        category.mName = getString(R.string.apk_clean);
        category.items = new ArrayList<JunkItem>();
        mCategories.put(2, category);

        category = new JunkCategory();
        category.type = 3;
        category.mName = getString(R.string.tmp_clean);
        category.items = new ArrayList<JunkItem>();
        mCategories.put(3, category);

        category = new JunkCategory();
        category.type = 4;
        category.mName = getString(R.string.log_clean);
        category.items = new ArrayList<JunkItem>();
        mCategories.put(4, category);

    }

    /**
     * 显示结果列表，如果进程、缓存和文件扫描都完成了的话
     */
    private void showResultsIfReady() {
        // Each scan finish refreshes the list so its results appear straight away, even before the
        // others finish.
        mListAdapter.notifyDataSetChanged();
        // 扫描完成后由onFinish调用
        if (mCacheFinished && mProcessScanFinished && mFileScanFinished) {
            // Runs once all three scans have reported; stops the color animation and shows the
            // result view with the clean button.
            timer.cancel();
            mScanStarted = false;
            mHeaderView.showResultsView();
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.ltr);
            mCleanLayout.setVisibility(View.VISIBLE);
            mCleanLayout.setAnimation(animation);

            // The header first shows the total found; updateSelectedSize then replaces the title
            // with the selected total.
            final String sizeTxt = JunkUtils.formatShortFileSize(this, getTotalSize());
            mHeaderView.sizeText.setText(sizeTxt);
            mHeaderView.titleText.setText(getString(R.string.selected) + sizeTxt);
            mHeaderView.titleText.setGravity(Gravity.CENTER);
            btn.setEnabled(true);
            updateSelectedSize();
        }

    }


    /**
     * Sums the sizes of selected top-level rows across all categories; sub-rows are skipped so
     * nested entries are not counted twice. With selected rows of 10 MB and 5 MB and a selected 2
     * MB sub-row, the header shows 15 MB.
     */
    public void updateSelectedSize() {
        Iterator<JunkCategory> iterator = null;
        iterator = mCategories.values().iterator();
        long totalSize=0;
        while (iterator.hasNext()) {
            JunkCategory category = iterator.next();
            for (JunkItem item : category.items) {
                if (item.subItem == false && item.selected) {
                    totalSize+=item.size;
                }
            }
        }
        String  sizeTxt = JunkUtils.formatShortFileSize(this, totalSize);
        mHeaderView.titleText.setText(getString(R.string.selected) + sizeTxt);

    }
    /**
     * Decides when cleaning is over; called after each clean step reports, and acts only once the
     * steps it waits for have all set their flags.
     */
    private void checkCleanComplete() {

        System.out.println("0348 step 2 " + mProcessCleaned + " " + mCacheClearFinished  + " " + mFilesCleaned + " " + selectAllChecked);
        // With the last group box unticked, the cache step is not awaited; the dialog closes and
        // the screen finishes 3 s after the process and file steps both report.
        if (!selectAllChecked) {
            if (mProcessCleaned && mFilesCleaned) {

                if (null != mCleanDlg) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCleanDlg.dismiss();
                            finish();
                        }
                    }, 3000);
                }

                mHeaderView.titleText.setText(getString(R.string.clean_complete));
                mHeaderView.sizeText.setText(JunkUtils.formatShortFileSize(this, 0));
                // Zeroing sizes and nulling item lists empties every group; the adapter treats
                // null items as zero children.
                for (JunkCategory category : mCategories.values()) {
                    category.size = 0;
                    category.items = null;
                }
                mListAdapter.notifyDataSetChanged();
            }
        } else {
            // With the last group box ticked, the cache step must also report; the dialog closes
            // at once and the screen finishes after 450 ms.
            if (mProcessCleaned && mCacheClearFinished && mFilesCleaned) {
                if (null != mCleanDlg) {
                    mCleanDlg.dismiss();
                }

                mHeaderView.titleText.setText(getString(R.string.clean_complete));
                mHeaderView.sizeText.setText(JunkUtils.formatShortFileSize(this, 0));
                for (JunkCategory category : mCategories.values()) {
                    category.size = 0;
                    category.items = null;
                }
                mListAdapter.notifyDataSetChanged();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 450);
            }
        }
    }

    /**
     * Starts the process, cache and file scans together; they may finish in any order, and each
     * onFinish fills its category before posting its finish message.
     */
    private void startScan() {
        // Process results go to group 0 with every entry selected, and the category size is the
        // sum of their sizes.
        ProcessScanTask processScanTask = new ProcessScanTask(new ScanCallback() {

            @Override
            public void onBegin() {
                mHandler.obtainMessage(4113).sendToTarget();
            }


            @Override
            public void onProgress(JunkItem item) {
                Message msg = mHandler.obtainMessage(4114);
                msg.obj = item;
                msg.sendToTarget();
            }


            @Override
            public void onFinish(ArrayList<JunkItem> items) {
                // 添加到分类中
                JunkCategory category = mCategories.get(0);
                // Appends to the list that initCategories created, so the file scan can also add
                // entries to group 0.
                category.items.addAll(items);
                category.selectedCount = category.items.size();
                for (JunkItem item : items) {
                    category.size += item.size;
                }
                mHandler.obtainMessage(4115).sendToTarget();
            }
        });
        processScanTask.execute();


        // Cache results are flattened into group 1: each top-level entry is followed by its nested
        // entries.
        CacheScanTask cache = new CacheScanTask(new ScanCallback() {
            @Override
            public void onBegin() {
                mHandler.obtainMessage(4097).sendToTarget();
            }

            @Override
            public void onProgress(JunkItem item) {
                Message msg = mHandler.obtainMessage(4098);
                msg.obj = item;
                msg.sendToTarget();

            }

            @Override
            public void onFinish(ArrayList<JunkItem> items) {
                // 添加到分类中
                JunkCategory category = mCategories.get(1);
                for (JunkItem item : items) {
                    category.items.add(item);
                    if (null != item.items) {
                        category.items.addAll(item.items);
                    }
                }
                // Without the accessibility service every cache row is unselected and
                // selectedCount is left as it was; with it, all rows count as selected.
                if (!isAccessibilityEnabled()) {
                    for (JunkItem item:category.items) {
                        item.selected = false;
                    }
                } else {
                    category.selectedCount = category.items.size();
                }
                System.out.println("JunkCleanActivity.onFinish " + category.items.size() + " " + category.selectedCount);

                // Sorts by JunkItem's own ordering, then reverses it, so rows appear in the
                // opposite of that ordering.
                Collections.sort(category.items);
                Collections.reverse(category.items);
                // Only the top-level entries' sizes are added, not the nested ones already placed
                // in the list.
                for (JunkItem item : items) {
                    category.size += item.size;
                }
                System.out.println("0345 step 0");

                mHandler.obtainMessage(4099).sendToTarget();
            }
        });
        cache.execute();


        // File results are routed to a category by the extension of each result's first nested
        // path.
        FileScanTask scan =  new FileScanTask(new ScanCallback() {
            @Override
            public void onBegin() {
                mHandler.obtainMessage(4129).sendToTarget();
            }

            @Override
            public void onProgress(JunkItem item) {
                System.out.println("JunkCleanActivity.onProgress " + item.path);
                Message msg = mHandler.obtainMessage(4130);
                msg.obj = item;
                msg.sendToTarget();

            }

            @Override
            public void onFinish(ArrayList<JunkItem> items) {
                System.out.println("JunkCleanActivity.onFinish size " + items.size());
                for (JunkItem item: items) {
                    // Reads the first nested entry's path, so each result is expected to carry at
                    // least one nested item.
                    String filePath = item.items.get(0).path;
                    System.out.println("JunkCleanActivity.onFinish " + filePath);
                    int categoryType;

                    // For example a path ending in .log goes to group 4, .tmp or .temp to group 3,
                    // .apk to group 2, and any other ending to the process group 0.
                    if (filePath.endsWith(".apk")) {
                        categoryType = 2;
                    } else if (filePath.endsWith(".log")) {
                        categoryType = 4;
                    } else if (filePath.endsWith(".tmp") ||
                            filePath.endsWith(".temp")) {
                        categoryType = 3;
                    }else {
                        categoryType = 0;
                    }
                    JunkCategory category = mCategories.get(categoryType);
                    category.items.addAll(item.items);
                    // Every file entry starts selected, so the group box shows as ticked for these
                    // categories.
                    category.selectedCount = category.items.size();
                    category.size = item.size;
                    System.out.println("JunkCleanActivity.on " + category.type + " " + category.items.size());

                }

                mHandler.obtainMessage(4131).sendToTarget();
            }
        });
        scan.execute();
    }


    /**
     * Sums category sizes regardless of selection, giving the total junk found rather than the
     * total selected.
     */
    private long getTotalSize() {
        long totalSize = 0;
        for (JunkCategory category : mCategories.values()) {
            totalSize += category.size;
        }
        return totalSize;
    }

    /**
     * The toolbar's up arrow closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the accessibility settings and listens for the service's enabled broadcast, then shows
     * a prompt half a second later so it appears over the settings screen.
     */
    private void requestAccessibility() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Started for a result with this request code so the receiver can close that settings
        // screen with finishActivity.
        startActivityForResult(intent, accessibilityRequestCode);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalAccessService.ACTION_ENABLED);
        // receiverRegistered lets onDestroy unregister the receiver only when it was registered.
        registerReceiver(junkCleanReceiver, intentFilter);
        receiverRegistered = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PermissionPrompt.showPrompt(JunkCleanActivity.this,
                        getString(R.string.clean_permission_msg));
            }
        }, 500);
    }

    /**
     * Returns true when accessibility is switched on and this app's service appears in the enabled
     * services list.
     */
    private boolean isAccessibilityEnabled(){

        // Builds the package/class form the system stores; File.separator is the slash on Android.
        String service = getPackageName() + File.separator + GlobalAccessService.class.getName();

        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(getContentResolver(),Settings.Secure.ACCESSIBILITY_ENABLED);

        }catch (Settings.SettingNotFoundException ignore) {
        }

        TextUtils.SimpleStringSplitter sp = new TextUtils.SimpleStringSplitter(':');

        // A missing ACCESSIBILITY_ENABLED setting leaves the value at 0, so the service is
        // reported as disabled.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                sp.setString(settingValue);
                // The setting is a colon-separated list; for example "a.pkg/a.Svc:b.pkg/b.Svc" is
                // checked entry by entry, ignoring case.
                while (sp.hasNext()) {
                    String enabledService = sp.next();
                    if (enabledService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Request code shared by startActivityForResult in requestAccessibility and finishActivity in
     * the receiver.
     */
    private final int accessibilityRequestCode = 9856;
    private boolean receiverRegistered;
    /**
     * When the service announces it is enabled, closes the settings screen started with
     * accessibilityRequestCode and returns the user here.
     */
    private BroadcastReceiver junkCleanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("JunkCleanActivity.onReceive " + intent.getAction());
            if (intent.getAction().equals(GlobalAccessService.ACTION_ENABLED)) {
                JunkCleanActivity.this.finishActivity(accessibilityRequestCode);
            }
        }
    };

    /**
     * Stops the color timer so its ticks do not keep animating views of a closed screen, and
     * unregisters the receiver if requestAccessibility registered it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if (receiverRegistered) {
            unregisterReceiver(junkCleanReceiver);
        }
    }

    /**
     * View references for one child row, filled when the row is inflated in getChildView.
     */
    public static class ChildHolder {
        public TextView junkTypeText;
        public TextView junkSizeText;
        public CheckBox selectBox;
        public ImageView appIcon;
    }

    /**
     * View references for one group row, kept as the row view's tag so recycled views skip
     * findViewById.
     */
    public static class GroupHolder {
        public TextView packageNameText;
        public TextView packageSizeText;
        public CheckBox selectBox;
        public ImageView arrowIcon;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
