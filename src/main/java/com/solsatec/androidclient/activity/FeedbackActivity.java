/*
 * Shows the user's feedback thread in a pull-to-refresh list and lets them send text, or a picked
 * image together with the current text. Four CallbackBridge requests are built in initEvents and
 * chained together. The server-time request fills the list header, and the list request fills
 * feedbackItems and the adapter. The upload request turns a picked image into a server path and
 * then fires the submit request, and a successful submit reloads page 1. pageIndex and total are
 * shared between loadPage and the list callback to decide which page to ask for and whether more
 * rows remain.
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.FeedbackAdapter;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.FeedbackItem;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    PullToRefreshListView pullRefreshList;
    /**
     * Backing list handed to the adapter; it is cleared only when a response arrives while
     * pageIndex is still 0, otherwise new rows are appended to it.
     */
    ArrayList<FeedbackItem> feedbackItems = new ArrayList<FeedbackItem>();
    private View headerView;
    private View imageSelectView;
    private EditText contentEdit;
    private View sendView;
    private ListView listView;
    /**
     * Total row count reported by the last successful list response, read with optInt so it stays
     * 0 when absent; loadPage compares it with the adapter's count to decide whether another page
     * exists.
     */
    private int total;
    private final int pageSize = 10;
    /**
     * Number of pages already loaded: reset to 0 before page 1 is requested and raised by one in
     * the list callback, so the next page asked for is pageIndex + 1.
     */
    private int pageIndex = 0;

    CallbackBridge timeRequest;
    CallbackBridge listRequest;
    CallbackBridge uploadRequest;
    CallbackBridge submitRequest;

    private FeedbackAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initData() {
        // Inflated without a parent; it is added to the list as a header in initEvents and later
        // receives the formatted server time.
        headerView = getLayoutInflater().inflate(R.layout.layout_feedback_head, null);
        imageSelectView = findViewById(R.id.image_select);
        contentEdit = (EditText) findViewById(R.id.msg_content);
        sendView = findViewById(R.id.msg_send);
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    }

    @Override
    public void initEvents() {
        imageSelectView.setOnClickListener(this);
        sendView.setOnClickListener(this);

        adapter = new FeedbackAdapter(this);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Each pull reloads page 1, which makes the list callback clear and rebuild
                // feedbackItems rather than append to them.
                pageIndex = 0;
                loadPage(pageIndex + 1);
            }
        });
        listView = pullRefreshList.getRefreshableView();
        // Adding the header before setAdapter makes ListView wrap the adapter, so
        // listView.getAdapter().getCount() includes the header: with 3 items the count is 4 and
        // selection 3 is the last item.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        if (listView.getAdapter().getCount() >= 1) {
            listView.setSelection(listView.getAdapter().getCount() - 1);
        }
        // Only a pull from the bottom triggers onRefresh, which fits the jump to the last row
        // after each load.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        timeRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String result) {

            }

            @Override
            public void onJsonLoaded(JSONObject jsonObject) {
                ApiResponse response = new ApiResponse(jsonObject);
                if (response.isSuccess()) {
                    TextView header = (TextView) headerView.findViewById(R.id.updatetime);
                    // Only the header text changes; the time value itself is not kept anywhere.
                    header.setText(Utils.formatDate(jsonObject.optString("time")));
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
        submitRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String result) {

            }

            @Override
            public void onJsonLoaded(JSONObject jsonObject) {
                hideLoading();
                ApiResponse response = new ApiResponse(jsonObject);
                if (response.isSuccess()) {
                    contentEdit.setText("");
                    pageIndex = 0;
                    // After a successful send the input is cleared and the list reloads from page
                    // 1, so the new entry appears once the server returns it.
                    loadPage(pageIndex+1);
                } else {
                    showTipDialog(response.getMessage(), response.getCode());
                }
                if (listView.getAdapter().getCount() >= 1) {
                    listView.setSelection(listView.getAdapter().getCount() - 1);
                }
            }

            @Override
            public void onError(String msg) {
                hideLoading();
                showToast(msg);
            }
        });
        uploadRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String result) {

            }

            @Override
            public void onJsonLoaded(JSONObject jsonObject) {
                hideLoading();
                ApiResponse response = new ApiResponse(jsonObject);
                if (response.isSuccess()) {
                    // The stored image path from the upload response is attached to a normal
                    // feedback submit, together with whatever text is in the input at that moment,
                    // which may be empty.
                    String path = jsonObject.optString("path");
                    Map<String, String> params = ApiParams.getDefaultParams();
                    params.put("user_id", PrefsManager.getInstance().getUserId());
                    params.put("pic", path);
                    params.put("content", "" + contentEdit.getText().toString());
                    submitRequest.sendRequest(
                            ApiParams.buildUrl("port/feedback.php"),
                            Request.Method.POST,
                            params
                    );
                } else {
                    showTipDialog(response.getMessage(), response.getCode());
                }
            }

            @Override
            public void onError(String msg) {
                hideLoading();
                showToast(msg);
            }
        });
        listRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String result) {

            }

            @Override
            public void onJsonLoaded(JSONObject jsonObject) {
                // The refresh indicator and the loading overlay are cleared before parsing, so
                // both end even when the body holds no list.
                pullRefreshList.onRefreshComplete();
                hideLoading();
                ApiResponse response = new ApiResponse(jsonObject);
                if (response.isSuccess()) {
                    total = jsonObject.optInt("total");
                    JSONArray dataList = jsonObject.optJSONArray("list");
                    // When the list is missing, pageIndex and the items are left untouched, so the
                    // next loadPage asks for the same page again.
                    if (dataList != null) {
                        int size = dataList.length();
                        if (pageIndex == 0) {
                            feedbackItems.clear();
                        }
                        // Incremented once per received page, before its rows are added; the
                        // response for page 1 sets it to 1.
                        pageIndex++;
                        for (int i = 0; i < size; i++) {
                            FeedbackItem item = new FeedbackItem();
                            // optString yields an empty string for any missing field, so a row
                            // with absent keys still becomes an item.
                            item.setId(dataList.optJSONObject(i).optString("id"));
                            item.setContent(dataList.optJSONObject(i).optString("content"));
                            item.setPid(dataList.optJSONObject(i).optString("pid"));
                            item.setAddUserId(dataList.optJSONObject(i).optString("adduserid"));
                            item.setAddTime(dataList.optJSONObject(i).optString("addtime"));
                            item.setIsReply(dataList.optJSONObject(i).optString("isreply"));
                            item.setIsPic(dataList.optJSONObject(i).optString("ispic"));
                            feedbackItems.add(item);
                        }
                        adapter.setItems(feedbackItems);
                        adapter.notifyDataSetChanged();
                        if (listView.getAdapter().getCount() >= 1) {
                            // Jumps to the last row so the entries at the end of the list are in
                            // view.
                            listView.setSelection(listView.getAdapter().getCount() - 1);
                        }
                    }
                } else {
                    pullRefreshList.onRefreshComplete();
                    showTipDialog(response.getMessage(), response.getCode());
                }
            }

            @Override
            public void onError(String msg) {
                pullRefreshList.onRefreshComplete();
                hideLoading();
                showToast(msg);
            }
        });
    }

    @Override
    public void initViewState() {
        // Sends through timeRequest and listRequest, which exist only after initEvents has created
        // them.
        timeRequest.sendRequest(
                ApiParams.buildUrl("port/getServerTime.php"),
                Request.Method.GET,
                ApiParams.getDefaultParams()
        );
        pageIndex = 0;
        loadPage(pageIndex + 1);
    }

    private void loadPage(int pageNum) {
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", PrefsManager.getInstance().getUserId());
        params.put("page", "" + pageNum);
        params.put("epage", "" + pageSize);
        // Page 1 is always requested, and later pages only while the server total exceeds the rows
        // held. With total 25 and 20 rows the next page is fetched; with 20 and 20 nothing is sent
        // and the loading overlay never appears.
        if (pageNum == 1 || total > adapter.getCount()) {
            setLoadingText("加载中...");
            showLoading();
            listRequest.sendRequest(
                    ApiParams.buildUrl("port/getfeedbacklist.php"),
                    Request.Method.POST,
                    params
            );
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_select:
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 is the value onActivityResult matches to treat the result as a
                // picked image.
                startActivityForResult(pickIntent, 1);
                break;
            case R.id.msg_send:
                String content = contentEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    // Empty text stops a text-only send here; an image submission goes through
                    // onActivityResult and the upload callback instead.
                    showTipDialog("请输入反馈内容", -4);
                    return;
                }
                Map<String, String> params = ApiParams.getDefaultParams();
                params.put("user_id", PrefsManager.getInstance().getUserId());
                params.put("content", content);
                submitRequest.sendRequest(
                        ApiParams.buildUrl("port/feedback.php"),
                        Request.Method.POST,
                        params
                );
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        disableGestureCheck();
        // A cancelled pick, meaning any result other than RESULT_OK, or a null Intent sends
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (null != data) {
                        Uri uri = data.getData();
                        try {
                            InputStream in = getContentResolver().openInputStream(uri);
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            in.close();
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality argument 80 has no effect, and the
                            // whole decoded bitmap is re-encoded.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                            byte[] bytes = out.toByteArray();
                            // The image travels as Base64 text in a form field named pic, with a
                            // file name built from the current time in milliseconds.
                            String encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);
                            Map<String, String> params = ApiParams.getDefaultParams();
                            params.put("imagename", System.currentTimeMillis() + ".png");
                            params.put("pic", encodedImage);
                            uploadRequest.sendRequest(
                                    ApiParams.buildUrl("port/uploadpic.php"),
                                    Request.Method.POST,
                                    params
                            );
                        } catch (IOException e) {
                            // A read failure only logs and shows a toast, and no upload is sent.
                            e.printStackTrace();
                            showToast("图片读取失败");
                        }

                    }
                    break;
            }
        }
    }
}
