/*
 * Splits shared electricity, water and gas readings among the tenants of one room source. Each
 * time the screen is shown, it reads roomSourceId and roomSourceName from the plugin's param map.
 * It then fills one shared tenant list from the local database, or from a GET request when the
 * database gives nothing, and two adapters render that same list. The compute button checks the
 * three shared-meter fields, builds a per-tenant JSON array from those fields and the rows shown
 * in both list views, posts it and shows the result in a dialog. Accepting the dialog posts a
 * freshly built array to the save URL, and a successful save closes the screen. Every response is
 * Base64-decoded JSON with a success flag; a false flag sends its errorCode to checkReLogin.
 */
package com.priteno.weifang.watchData;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.gc.materialdesign.widgets.LoadingDialog;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.ui.widget.BaseListFragment;
import com.priteno.core.ui.widget.NoScrollListview;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.core.utils.JsonPluginsUtil;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.weifang.roomClient.po.RoomClientItem;
import com.priteno.weifang.watchData.adapter.RoomClientElecListAdapter;
import com.priteno.weifang.watchData.adapter.RoomClientListAdapter;
import com.priteno.weifang.watchData.adapter.RoomClientResultListAdapter;
import com.priteno.weifang.watchData.widget.ListDialog;
import com.priteno.xutils.HttpUtils;
import com.priteno.xutils.db.sqlite.Selector;
import com.priteno.xutils.exception.DbException;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.priteno.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The lint check is suppressed because the fragment is built through a constructor that takes the
 * plugin, not a no-argument one.
 */
@SuppressLint("ValidFragment")
public class WatchDataFragment extends BaseListFragment implements View.OnClickListener {

	private Handler mHandler;
	private LinearLayout backBtnLinear;
	private TextView addressTxt;
	private ProgressBarCircularIndeterminate pagePrgoressBar;
	private RoomClientListAdapter roomClientAdapter;
	private RoomClientElecListAdapter roomClientElecAdapter;
	/**
	 * Both adapters hold this same list object, so it is only cleared and refilled in place, never
	 * replaced; a new list would leave the adapters showing stale data.
	 */
	private List<RoomClientItem> roomClientItemListData = new ArrayList<RoomClientItem>();
	private TextView totalNum;
	private TextView computerBtn;
	private EditText averElecValue, averWaterValue, averGasValue;
	private NoScrollListview personListView, myElecListView;
	private WatchDataPluginI watchPlugin;
	/**
	 * Set once the views exist in onCreateView; onHiddenChanged reloads only when it is true, so a
	 * visibility change before the views are created does not touch null fields.
	 */
	private boolean initFlag = false;
	private ListDialog listDialog;
	private RoomClientResultListAdapter listAdapter;
	private LoadingDialog loadingDialog;

	public WatchDataFragment(WatchDataPluginI plugin) {
		this.watchPlugin = plugin;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.watch_data_page, null);
		// This handler is handed to RoomClientListAdapter below. An AVERAGE_TOTAL_WHAT message
		// writes arg1 into the total field (arg1 3 shows "3"), and getAverageList later sends that
		// text as aveTotal.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 分摊人数合计更新
				case Constants.HANDLER_MESSAGE_CODE.AVERAGE_TOTAL_WHAT:
					totalNum.setText(msg.arg1 + "");
					break;
				}
			}
		};
		initFlag = true;
		backBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_back);
		backBtnLinear.setOnClickListener(this);
		addressTxt = (TextView) mView.findViewById(R.id.room_source_address);
		pagePrgoressBar = (ProgressBarCircularIndeterminate) mView.findViewById(R.id.page_progressbar);

		personListView = (NoScrollListview) mView.findViewById(R.id.room_client_person_num);
		myElecListView = (NoScrollListview) mView.findViewById(R.id.room_client_person_elec);
		// Both adapters are built on roomClientItemListData, so each refresh of the list must
		// notify both of them.
		roomClientAdapter = new RoomClientListAdapter(getActivity(), roomClientItemListData, watchPlugin, mHandler);
		personListView.setAdapter(roomClientAdapter);

		totalNum = (TextView) mView.findViewById(R.id.total_average_client_num);

		roomClientElecAdapter = new RoomClientElecListAdapter(getActivity(), roomClientItemListData, watchPlugin);
		myElecListView.setAdapter(roomClientElecAdapter);

		computerBtn = (TextView) mView.findViewById(R.id.computer_fee_btn);
		computerBtn.setOnClickListener(this);

		averElecValue = (EditText) mView.findViewById(R.id.average_elec);
		averWaterValue = (EditText) mView.findViewById(R.id.average_water);
		averGasValue = (EditText) mView.findViewById(R.id.average_gas);

		// The first load happens here; later loads come from onHiddenChanged and onActivityResult.
		loadRoomSourcData();

		return mView;
	}

	/**
	 * Loads only when the param map has a non-null roomSourceId; otherwise it shows an error toast
	 * and leaves the list as it is. roomSourceName is cast to CharSequence, so it must be text or
	 * null.
	 */
	private void loadRoomSourcData() {
		if (watchPlugin.getParamMap() != null && watchPlugin.getParamMap().get("roomSourceId") != null) {
			addressTxt.setText((CharSequence) watchPlugin.getParamMap().get("roomSourceName"));
			loadRoomClientListData((String) watchPlugin.getParamMap().get("roomSourceId"));
		} else {
			Toast.makeText(getActivity(), "房源信息错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns at most 20 saved tenants for the current cookie userId and the given source id,
	 * ordered by addTime. Returns null if the query throws DbException, and the caller then falls
	 * back to the network.
	 */
	private List<RoomClientItem> loadLocalRoomClientListData(final String id) {
		List<RoomClientItem> list = null;
		String userId = CookieUtil.getCookieValue(getActivity(), "userId");
		try {
			list = watchPlugin.getDbUtils().findAll(Selector.from(RoomClientItem.class).where("userId", "=", userId).and("srcId", "=", id).orderBy("addTime", true).limit(20));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void loadRoomClientListData(final String id) {
		// The list is emptied and both views are notified before any lookup, so the previous
		// room's tenants are not shown while the progress bar runs.
		roomClientItemListData.clear();
		roomClientElecAdapter.notifyDataSetChanged();
		roomClientAdapter.notifyDataSetChanged();
		pagePrgoressBar.setVisibility(View.VISIBLE);
		List<RoomClientItem> tempList = loadLocalRoomClientListData(id);
		// Local rows take precedence. The remote request runs only when the lookup returned null
		// or an empty list, and the progress bar stays visible until that request's callback hides
		// it.
		if (tempList != null && tempList.size() > 0) {
			roomClientItemListData.clear();
			roomClientItemListData.addAll(tempList);
			roomClientAdapter.notifyDataSetChanged();
			roomClientElecAdapter.notifyDataSetChanged();
			pagePrgoressBar.setVisibility(View.INVISIBLE);
		} else {
			loadRemoteRoomClientListData(id);
		}
	}

	/**
	 * Requests only the first page of 20 tenants for the source id, which matches the 20-row cap
	 * of the local lookup.
	 */
	private void loadRemoteRoomClientListData(final String id) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageSize", "20");
		params.addQueryStringParameter("index", "1");
		params.addQueryStringParameter("id", id);
		HttpUtils http = watchPlugin.getHttpUtils();
		http.send(HttpRequest.HttpMethod.GET, Urls.getInstance().queryRoomClientByRoomSource(), params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pagePrgoressBar.setVisibility(View.INVISIBLE);
				// The response body is Base64-decoded before parsing. A blank decoded result is
				// ignored, leaving the list empty with the progress bar already hidden.
				String result = EncryptUtil.decryptBASE64(responseInfo.result);
				if (StringUtils.isNotBlank(result)) {
					try {
						JSONObject jsonObj = JSON.parseObject(result);
						if (jsonObj.getBoolean("success")) {
							// Tenants are read from data.houseGuest. An empty array shows a "no
							// tenants" toast instead of touching the list.
							JSONArray dataRows = jsonObj.getJSONObject("data").getJSONArray("houseGuest");
							if (dataRows.size() > 0) {
								final List<RoomClientItem> dataList = JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RoomClientItem.class);
								roomClientItemListData.clear();
								roomClientItemListData.addAll(dataList);
								roomClientAdapter.notifyDataSetChanged();
								roomClientElecAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getActivity(), "暂无房客信息", Toast.LENGTH_SHORT).show();
							}

						} else {
							// On a false success flag, the server's errorCode goes to the plugin,
							// which may send the user to SplashActivity to log in again.
							watchPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(error.toString());
				LogUtils.e(msg);
				pagePrgoressBar.setVisibility(View.INVISIBLE);
				watchPlugin.showToastMsg("网络连接错误");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the result of the room-source picker. The address shows the name and room number
		// joined with no separator, and the tenant list reloads for the chosen id.
		if (requestCode == Constants.ACTIVITY_REQUEST.SELECT_ROOM_SOURCE && data != null && data.getExtras() != null) {
			String roomSourceId = data.getExtras().getString(Constants.ACTIVITY_REQUEST.SELECTED_ROOM_SOURCE_ID);
			String roomName = data.getExtras().getString(Constants.ACTIVITY_REQUEST.SELECTED_ROOM_SOURCE_NAME);
			String roomNo = data.getExtras().getString(Constants.ACTIVITY_REQUEST.SELECTED_ROOM_SOURCE_NO);
			addressTxt.setText(roomName + roomNo);
			loadRoomClientListData(roomSourceId);
		}
	}

	@Override
	public void onClick(View v) {
		// Both id checks run independently. Only the compute button leads to a network request,
		// and only after every shared field is non-blank and at least one tenant is loaded.
		final int vId = v.getId();
		if (vId == R.id.top_menu_back) {
			watchPlugin.toggleWatchDataFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}

		if (vId == R.id.computer_fee_btn) {
			// The fields are checked in the order electricity, water, gas, and only the first
			// blank one produces a toast.
			if (StringUtils.isBlank(averElecValue.getText().toString()) || (StringUtils.isEmpty(averElecValue.getText().toString()))) {
				Toast.makeText(getActivity(), "公摊电表不能为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isBlank(averWaterValue.getText().toString()) || (StringUtils.isEmpty(averWaterValue.getText().toString()))) {
				Toast.makeText(getActivity(), "公摊水表不能为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isBlank(averGasValue.getText().toString()) || (StringUtils.isEmpty(averGasValue.getText().toString()))) {
				Toast.makeText(getActivity(), "公摊燃气不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (roomClientItemListData != null && roomClientItemListData.size() > 0) {
					// The dialog is stored in a field so that startComputer and its callbacks can
					// dismiss it.
					loadingDialog = new LoadingDialog(getActivity(), "提示", "计算中...");
					loadingDialog.show();
					startComputer();
				} else {
					Toast.makeText(getActivity(), "无房客信息，无法计算", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Builds one JSON object per tenant from the shared inputs plus row i of each list view, taken
	 * by position with getChildAt(i), so child i must match list item i. Returns null as soon as a
	 * personal electricity field is blank. For example, with 3 tenants and the second one blank,
	 * the loop stops at i = 1 after a toast, and nothing is sent.
	 */
	private JSONArray getAverageList() {
		JSONArray averageList = new JSONArray();
		for (int i = 0; i < roomClientItemListData.size(); i++) {
			RoomClientItem client = roomClientItemListData.get(i);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("guestId", client.getId());
			jsonObj.put("elecAve", averElecValue.getText().toString());
			jsonObj.put("waterAve", averWaterValue.getText().toString());
			jsonObj.put("gasAve", averGasValue.getText().toString());
			// Every object carries the same shared readings and total; only guestId, elecMy and
			// aveMy differ from tenant to tenant.
			jsonObj.put("aveTotal", totalNum.getText().toString());
			TextView num = (TextView) personListView.getChildAt(i).findViewById(R.id.room_client_num);
			EditText elecMy = (EditText) myElecListView.getChildAt(i).findViewById(R.id.elec_my);
			if (StringUtils.isBlank(elecMy.getText().toString()) || StringUtils.isEmpty(elecMy.getText().toString())) {
				Toast.makeText(getActivity(), "个人电表不能为空", Toast.LENGTH_SHORT).show();
				averageList = null;
				break;
			}
			jsonObj.put("elecMy", elecMy.getText().toString());
			// aveMy is the text of the row's room_client_num view in the person list.
			jsonObj.put("aveMy", num.getText().toString());
			averageList.add(jsonObj);
		}
		return averageList;
	}

	/**
	 * Shows the progress bar, then either posts the array or, when getAverageList returned null,
	 * hides the progress bar and the loading dialog again.
	 */
	private void startComputer() {
		pagePrgoressBar.setVisibility(View.VISIBLE);
		JSONArray averageList = getAverageList();
		if (averageList != null) {
			RequestParams params = new RequestParams();
			JSONObject postData = new JSONObject();
			postData.put("averageList", averageList);
			// The request body is a single object whose averageList key holds the per-tenant
			// array.
			params.addBodyParameter(postData);
			watchPlugin.getHttpUtils().send(HttpRequest.HttpMethod.POST, Urls.getInstance().getWatchDataComputerUrl(), params, new RequestCallBack<String>() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					pagePrgoressBar.setVisibility(View.INVISIBLE);
					loadingDialog.dismiss();
					String result = EncryptUtil.decryptBASE64(responseInfo.result);
					if (StringUtils.isNotBlank(result)) {
						try {
							JSONObject jsonObj = JSON.parseObject(result);
							if (jsonObj.getBoolean("success")) {
								// The data array of the response feeds the result dialog. Its
								// accept button triggers the save step, which is the only path to
								// saveWatchData.
								listAdapter = new RoomClientResultListAdapter(getActivity(), jsonObj.getJSONArray("data"));
								listDialog = new ListDialog(getActivity(), "计算结果", listAdapter);
								listDialog.show();
								listDialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// saveWatchData rebuilds the array from the fields as they
										// are now, so any edits made after computing are what get
										// saved.
										saveWatchData();
										listDialog.dismiss();
									}
								});
							} else {
								Toast.makeText(getActivity(), "计算失败", Toast.LENGTH_SHORT).show();
								watchPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.e(error.toString());
					LogUtils.e(msg);
					pagePrgoressBar.setVisibility(View.INVISIBLE);
					loadingDialog.dismiss();
					watchPlugin.showToastMsg("网络连接错误");
				}
			});
		} else {
			pagePrgoressBar.setVisibility(View.INVISIBLE);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Posts the same averageList structure to the save URL. A null array sends nothing and shows
	 * only the toast from getAverageList.
	 */
	private void saveWatchData() {
		JSONArray averageList = getAverageList();
		if (averageList != null) {
			RequestParams params = new RequestParams();
			JSONObject postData = new JSONObject();
			postData.put("averageList", averageList);
			params.addBodyParameter(postData);
			watchPlugin.getHttpUtils().send(HttpRequest.HttpMethod.POST, Urls.getInstance().saveAverageBill(), params, new RequestCallBack<String>() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					pagePrgoressBar.setVisibility(View.INVISIBLE);
					String result = EncryptUtil.decryptBASE64(responseInfo.result);
					if (StringUtils.isNotBlank(result)) {
						try {
							JSONObject jsonObj = JSON.parseObject(result);
							if (jsonObj.getBoolean("success")) {
								Toast.makeText(getActivity(), "更新账单成功", Toast.LENGTH_SHORT).show();
								// Closing through the plugin switches back to the room-source list
								// and unloads this fragment. The next open builds a new instance
								// with empty inputs.
								watchPlugin.toggleWatchDataFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
							} else {
								Toast.makeText(getActivity(), "更新账单失败", Toast.LENGTH_SHORT).show();
								watchPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.e(error.toString());
					LogUtils.e(msg);
					pagePrgoressBar.setVisibility(View.INVISIBLE);
					watchPlugin.showToastMsg("网络连接错误");
				}
			});
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment becomes visible after creation, it reloads the room source from the
		// param map and starts analytics page tracking; hiding it ends that tracking.
		if (hidden == false) {
			if (initFlag) {
				loadRoomSourcData();
				MobclickAgent.onPageStart("WatchDataFragment");
			}
		} else {
			MobclickAgent.onPageEnd("WatchDataFragment");
		}
	}

}
