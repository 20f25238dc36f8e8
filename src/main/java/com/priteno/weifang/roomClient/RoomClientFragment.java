/*
 * Tenant form fragment. Views are found through the parallel FIELD_IDS/FIELD_KEYS and
 * PIC_IDS/PIC_KEYS arrays, so formValues, fillForm and saving all use the same index order. The
 * property and room come back from selector activities. Photos are taken or picked, uploaded, and
 * the server path that comes back is stored for their slot. A JSON snapshot taken after creation,
 * loading and saving lets the back button ask before throwing input away. Every request goes
 * through send, which decodes the Base64 reply and calls the DataHandler only on success.
 */
package com.priteno.weifang.roomClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.gc.materialdesign.widgets.Dialog;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.core.utils.StorageManager;
import com.priteno.oc.widget.TakePicPopWindow;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SelectEmptyRoomActivity;
import com.priteno.weifang.activity.SelectRoomSourceActivity;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName: RoomClientFragment
 * @Description: 添加房客页: 选择房源和空房, 填写房客信息, 拍照或选择房客照片
 * 
 */
@SuppressLint("ValidFragment")
public class RoomClientFragment extends Fragment implements View.OnClickListener {

	/**
	 * 表单输入框与 RoomClientItem 字段一一对应
	 */
	private static final int[] FIELD_IDS = { R.id.guest_name, R.id.guest_phone, R.id.guest_telephone,
			R.id.guest_passport, R.id.guest_rent_money, R.id.guest_pay_type, R.id.guest_deposit,
			R.id.guest_start_date, R.id.guest_end_date, R.id.guest_elec_price, R.id.guest_elec_ave,
			R.id.guest_water_price, R.id.guest_water_ave, R.id.guest_gas_price, R.id.guest_gas_ave,
			R.id.guest_property, R.id.guest_broadband, R.id.guest_tv, R.id.guest_car, R.id.guest_rubbish,
			R.id.guest_other_fix };
	/**
	 * Must match FIELD_IDS in length and order, since index i of one pairs with index i of the
	 * other; these are the names sent to the server and read back from it.
	 */
	private static final String[] FIELD_KEYS = { "name", "phone", "telephone", "passport", "rentMoney",
			"payType", "deposit", "startDate", "endData", "elecPrice", "elecAve", "waterPrice", "waterAve",
			"gasPrice", "gasAve", "property", "broadband", "tv", "car", "rubbish", "otherFix" };
	// 房客照片、身份证正面、身份证反面
	private static final int[] PIC_IDS = { R.id.guest_path, R.id.guest_front_path, R.id.guest_back_path };
	/**
	 * Paired with PIC_IDS in the same way; the index is also each image view's tag, and picIndex
	 * holds it.
	 */
	private static final String[] PIC_KEYS = { "path", "frontPath", "backPath" };

	/**
	 * Protected so the edit subclass can read the parameter map and close its own page.
	 */
	protected RoomClientPluginI roomPlugin;

	// 编辑时的房客id, 新房客为null
	protected String roomClientId;

	private View mView;
	private TextView topTitle;
	private TextView roomSourceTxt;
	private TextView roomTxt;
	/**
	 * Filled in onCreateView in FIELD_IDS order.
	 */
	private EditText[] fieldTxts = new EditText[FIELD_IDS.length];
	private ImageView[] picImages = new ImageView[PIC_IDS.length];
	/**
	 * Server paths of uploaded photos, null for empty slots; set only through showPicture.
	 */
	private String[] picPaths = new String[PIC_IDS.length];
	/**
	 * Chosen property id; null until one is picked, and a different pick clears roomId.
	 */
	private String srcId;
	private String roomId;
	// 正在拍照或选择的是第几张照片
	private int picIndex = 0;
	/**
	 * Output file of the last camera launch, read when the camera returns.
	 */
	private File captureFile;
	private TakePicPopWindow takePicWindow;
	// 最近一次加载或保存时的表单内容, 用来判断是否有未保存的输入
	private String savedForm;
	private Dialog confirmDialog;
	/**
	 * Set once the views exist; before that, showConfirmDialog closes at once and onHiddenChanged
	 * reports no start.
	 */
	private boolean initFlag = false;

	public RoomClientFragment(RoomClientPluginI roomPlugin) {
		super();
		this.roomPlugin = roomPlugin;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.room_client_page, null);
		mView.findViewById(R.id.top_menu_back).setOnClickListener(this);
		mView.findViewById(R.id.top_menu_save).setOnClickListener(this);
		topTitle = (TextView) mView.findViewById(R.id.top_title);
		topTitle.setText("添加房客");
		roomSourceTxt = (TextView) mView.findViewById(R.id.guest_room_source);
		roomTxt = (TextView) mView.findViewById(R.id.guest_room);
		roomSourceTxt.setOnClickListener(this);
		roomTxt.setOnClickListener(this);
		for (int i = 0; i < FIELD_IDS.length; i++) {
			fieldTxts[i] = (EditText) mView.findViewById(FIELD_IDS[i]);
		}
		for (int i = 0; i < PIC_IDS.length; i++) {
			picImages[i] = (ImageView) mView.findViewById(PIC_IDS[i]);
			// The slot index as tag lets one click handler know which photo is being set.
			picImages[i].setTag(i);
			picImages[i].setOnClickListener(this);
		}
		// A snapshot of the empty form, so leaving an untouched form asks nothing.
		savedForm = formValues().toJSONString();
		initFlag = true;
		return mView;
	}

	/**
	 * 表单的全部值, 没有选择的房源、房间和照片不在其中
	 */
	private JSONObject formValues() {
		// true keeps the keys in insertion order, so the same form always gives the same string
		// and snapshots can be compared as text.
		JSONObject values = new JSONObject(true);
		values.put("srcId", srcId);
		values.put("roomId", roomId);
		for (int i = 0; i < FIELD_KEYS.length; i++) {
			// Text is taken as typed, with no trimming or checks.
			values.put(FIELD_KEYS[i], fieldTxts[i].getText().toString());
		}
		for (int i = 0; i < PIC_KEYS.length; i++) {
			values.put(PIC_KEYS[i], picPaths[i]);
		}
		return values;
	}

	/**
	 * 用服务器返回的房客信息填充表单(编辑房客)
	 */
	protected void fillForm(JSONObject data) {
		// The ids are set from the reply first; a missing key gives null.
		srcId = data.getString("srcId");
		roomId = data.getString("roomId");
		// For example, name A, building 3, unit 2 and no 101 give "A 3栋2单元101".
		roomSourceTxt.setText(data.getString("srcName") + " " + data.getString("srcBuilding") + "栋"
				+ data.getString("srcUnit") + "单元" + data.getString("srcNo"));
		roomTxt.setText(data.getString("roomName"));
		for (int i = 0; i < FIELD_KEYS.length; i++) {
			// defaultString turns missing values into empty text.
			fieldTxts[i].setText(StringUtils.defaultString(data.getString(FIELD_KEYS[i])));
		}
		for (int i = 0; i < PIC_KEYS.length; i++) {
			// A blank path leaves the slot unset and its image view as it was.
			if (StringUtils.isNotBlank(data.getString(PIC_KEYS[i]))) {
				showPicture(i, data.getString(PIC_KEYS[i]));
			}
		}
		// Taken after filling, so the loaded data counts as saved.
		savedForm = formValues().toJSONString();
	}

	protected void setPageTitle(String title) {
		topTitle.setText(title);
	}

	private void showPicture(int index, String path) {
		// The path is stored before display starts, so the form includes it whatever the display
		// outcome.
		picPaths[index] = path;
		// The full URL is built only for display; the form keeps the path the server returned.
		roomPlugin.getBitmapUtils().display(picImages[index], Urls.getInstance().getFullPicUrl(path));
	}

	/**
	 * 离开本页, saved 表示房客已保存
	 */
	protected void closePage(boolean saved) {
		// Only a successful save passes a parameter map back; leaving without saving sets none.
		if (saved) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("updateSuccess", true);
			roomPlugin.setParamMap(param);
		}
		roomPlugin.toggleRoomClientFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
	}

	/**
	 * 有未保存的输入时先确认再离开
	 */
	public void showConfirmDialog() {
		// Closes at once when the view was never built or the form still equals the last snapshot.
		if (!initFlag || formValues().toJSONString().equals(savedForm)) {
			closePage(false);
			return;
		}
		confirmDialog = new Dialog(getActivity(), "提示", "房客信息还没有保存，确定离开吗？");
		// Only the accept button is wired here; accepting leaves through closePage(false).
		confirmDialog.show();
		confirmDialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// The ifs are independent, but each view id matches at most one branch.
		if (vId == R.id.top_menu_back) {
			showConfirmDialog();
		}
		if (vId == R.id.top_menu_save) {
			saveRoomClient();
		}
		if (vId == R.id.guest_room_source) {
			Intent intent = new Intent(getActivity(), SelectRoomSourceActivity.class);
			startActivityForResult(intent, Constants.ACTIVITY_REQUEST.SELECT_ROOM_SOURCE);
		}
		if (vId == R.id.guest_room) {
			// A room can be chosen only after a property, because the room selector is given
			// srcId.
			if (srcId == null) {
				Toast.makeText(getActivity(), "请先选择房源", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getActivity(), SelectEmptyRoomActivity.class);
				intent.putExtra(Constants.ACTIVITY_REQUEST.SELECTED_EMPTY_ROOM_CONDITION, srcId);
				startActivityForResult(intent, Constants.ACTIVITY_REQUEST.SELECT_EMPTY_ROOM);
			}
		}
		if (vId == R.id.guest_path || vId == R.id.guest_front_path || vId == R.id.guest_back_path) {
			// Records the slot now, because the picture arrives later in onActivityResult.
			picIndex = (Integer) v.getTag();
			takePicWindow = new TakePicPopWindow(getActivity(), picItemsOnClick);
			takePicWindow.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 拍照 / 从相册选择
	 */
	private View.OnClickListener picItemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed before either choice starts an activity.
			takePicWindow.dismiss();
			if (v.getId() == R.id.btn_take_pic) {
				// 照片存到图片目录, 保存房客后删除
				File dir = new File(Constants.DEFAULTS.PATH_IMAGE);
				dir.mkdirs();
				// A timestamp name keeps separate captures apart; after a save the file goes with
				// the rest of the image directory.
				captureFile = new File(dir, System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write into captureFile, so the result is read from
				// that file rather than from the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
				startActivityForResult(intent, Constants.ACTIVITY_REQUEST.CODE_REQUEST_CAPTURE_IMAGE);
			}
			if (v.getId() == R.id.btn_choose_from_gallery) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, Constants.ACTIVITY_REQUEST.CODE_REQUEST_SELECT_IMAGE);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The selector results below are applied before the RESULT_OK check, so any result code
		// that brings back an id still takes effect.
		super.onActivityResult(requestCode, resultCode, data);
		// 选择器按返回键时没有带回id
		if (requestCode == Constants.ACTIVITY_REQUEST.SELECT_ROOM_SOURCE && data != null
				&& data.getStringExtra(Constants.ACTIVITY_REQUEST.SELECTED_ROOM_SOURCE_ID) != null) {
			String selectedId = data.getStringExtra(Constants.ACTIVITY_REQUEST.SELECTED_ROOM_SOURCE_ID);
			// 换了房源, 之前选的房间作废
			if (!selectedId.equals(srcId)) {
				roomId = null;
				roomTxt.setText("");
			}
			// Set after the comparison above, so choosing the same property again keeps the chosen
			// room.
			srcId = selectedId;
			roomSourceTxt.setText(data.getStringExtra(Constants.ACTIVITY_REQUEST.SELECTED_ROOM_SOURCE_NAME) + " "
					+ data.getStringExtra(Constants.ACTIVITY_REQUEST.SELECTED_ROOM_SOURCE_NO));
		}
		if (requestCode == Constants.ACTIVITY_REQUEST.SELECT_EMPTY_ROOM && data != null
				&& data.getStringExtra(Constants.ACTIVITY_REQUEST.SELECTED_EMPTY_ROOM_ID) != null) {
			roomId = data.getStringExtra(Constants.ACTIVITY_REQUEST.SELECTED_EMPTY_ROOM_ID);
			roomTxt.setText(data.getStringExtra(Constants.ACTIVITY_REQUEST.SELECTED_EMPTY_ROOM_NAME));
		}
		// Camera and gallery results need RESULT_OK; a cancel leaves the slot unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Uploads the last capture into the slot held in picIndex.
		if (requestCode == Constants.ACTIVITY_REQUEST.CODE_REQUEST_CAPTURE_IMAGE && captureFile != null) {
			uploadPicture(captureFile);
		}
		if (requestCode == Constants.ACTIVITY_REQUEST.CODE_REQUEST_SELECT_IMAGE && data != null && data.getData() != null) {
			// The returned URI is turned into a file so it can be sent as a multipart body.
			File file = selectedFile(data.getData());
			if (file != null) {
				uploadPicture(file);
			}
		}
	}

	/**
	 * 相册返回的图片对应的文件
	 */
	private File selectedFile(Uri uri) {
		// A file: URI already holds the path.
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String path = null;
		// Other URIs are looked up in the media store's DATA column; no cursor or no row gives
		// null, and nothing is uploaded.
		Cursor cursor = getActivity().getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
		return path != null ? new File(path) : null;
	}

	/**
	 * 上传照片, 服务器返回照片路径
	 */
	private void uploadPicture(File file) {
		// Copied now, so the reply fills the slot chosen for this upload even if another slot is
		// opened before it returns.
		final int index = picIndex;
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		send(HttpRequest.HttpMethod.POST, Urls.getInstance().uploadImage(), params, "上传图片失败", new DataHandler() {
			@Override
			public void handle(JSONObject data) {
				// The path in the reply's data object becomes this slot's path.
				showPicture(index, data.getString("path"));
			}
		});
	}

	private void saveRoomClient() {
		RequestParams params = new RequestParams();
		JSONObject jsonParam = formValues();
		// null for a new tenant; the edit subclass sets it from the parameter map.
		jsonParam.put("id", roomClientId);
		// 没有值的键(未选的房源、房间、照片)不发送
		params.addBodyParameter(jsonParam);
		send(HttpRequest.HttpMethod.POST, Urls.getInstance().saveRoomClient(), params, "保存失败", new DataHandler() {
			@Override
			public void handle(JSONObject data) {
				Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
				// The snapshot is updated before closing, so this save leaves no unsaved input
				// behind.
				savedForm = formValues().toJSONString();
				// Clears every file in the image directory, camera captures included, once the
				// tenant is saved.
				StorageManager.deleteAllImages();
				closePage(true);
			}
		});
	}

	/**
	 * 发送请求: 成功时把返回的 data 交给 handler, 否则提示 failTip 和错误原因
	 */
	protected void send(HttpRequest.HttpMethod method, String url, RequestParams params, final String failTip,
			final DataHandler handler) {
		roomPlugin.getHttpUtils().send(method, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = EncryptUtil.decryptBASE64(responseInfo.result);
				if (StringUtils.isNotBlank(result)) {
					try {
						JSONObject jsonObj = JSON.parseObject(result);
						if (jsonObj.getBoolean("success")) {
							// Only success replies reach the handler; a reply with no data object
							// passes null.
							handler.handle(jsonObj.getJSONObject("data"));
						} else {
							Toast.makeText(getActivity(), failTip + ",错误原因:" + jsonObj.getString("msg"),
									Toast.LENGTH_SHORT).show();
							// The server's errorCode and SplashActivity are handed to the plugin's
							// re-login check.
							roomPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Transport errors show the general network message, and the handler is not
				// called.
				roomPlugin.showToastMsg(getActivity().getString(R.string.oc_net_error));
			}
		});
	}

	/**
	 * Receives the data object of a success reply; each request supplies its own.
	 */
	protected interface DataHandler {
		void handle(JSONObject data);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (initFlag) {
				// The page name comes from the runtime class, so the edit subclass reports under
				// its own name.
				MobclickAgent.onPageStart(getClass().getSimpleName());
			}
		} else {
			MobclickAgent.onPageEnd(getClass().getSimpleName());
		}
	}
}
