/*
 * Groups fixed values into nested static classes by purpose: handler message codes, error codes
 * kept as strings, activity request codes next to the string keys passed with them, keys for
 * stored user data, numeric and text defaults with storage paths, keys for last-refresh times, and
 * search type codes. Every field except the two paths in DEFAULTS is a compile-time constant,
 * which Java copies into the classes that use it, so changing a value needs those classes rebuilt
 * too. The two path fields are computed when DEFAULTS is first initialized.
 */
package com.priteno.core.configs;

import android.os.Environment;

public class Constants {

	public static final class HANDLER_MESSAGE_CODE {
		public static final int  AVERAGE_TOTAL_WHAT = 2000;
	}
	
	/**
	 * These codes are Strings, not ints, so a received code has to be compared with equals; ==
	 * between a built string and these literals does not reliably match.
	 */
	public static final class ERROR_CODE {
		public static final String EXPIRE_LOGIN_ERROR = "1000001";
		public static final String EXPIRE_TIME_ERROR = "1000015";
	}

	/**
	 * Holds two kinds of members: int request codes 10000 to 10009, each distinct, and String
	 * keys. Keeping every new int distinct lets one code stand for one request.
	 */
	public static final class ACTIVITY_REQUEST {
		public static final int PROFILE_LOGIN = 10000;
		/**
		 * A String key, not a code, and its text differs from ACTIVITY_REQUEST_CODE's
		 * "activityRequestCode", so the two keys reach separate entries.
		 */
		public static final String LOGIN_REQUEST_CODE = "requestCode";
		public static final String LOGIN_RESULT = "loginResult";
		public static final int USER_REGISTER = 10001;
		public static final int USER_FIND_PASSWORD = 10002;
		public static final int CODE_REQUEST_SELECT_IMAGE = 10003;
		public static final int CODE_REQUEST_CAPTURE_IMAGE = 10004;
		public static final int SPLASH_LOGIN = 10005;
		public static final int SELECT_ROOM_SOURCE = 10006;
		public static final String ACTIVITY_REQUEST_CODE = "activityRequestCode";
		public static final String SELECTED_ROOM_SOURCE_ID = "selectedRoomSourceId";
		public static final String SELECTED_ROOM_SOURCE_NAME = "selectedRoomSourceName";
		public static final String SELECTED_ROOM_SOURCE_CONDITION = "selectedRoomSourceCondition";
		public static final String SELECTED_ROOM_SOURCE_NO = "selectedRoomSourceNo";
		public static final int SELECT_EMPTY_ROOM = 10007;
		public static final String SELECTED_EMPTY_ROOM_CONDITION = "selectedEmptyRoomCondition";
		public static final String SELECTED_EMPTY_ROOM_ID = "selectedEmptyRoomId";
		public static final String SELECTED_EMPTY_ROOM_NAME = "selectedEmptyRoomName";
		public static final int SELECT_CONTACT = 10008;
		public static final int SELECT_ROOM_SOURCE_IN_CLIENT = 10009;
		
	}

	/**
	 * Each field is a key string rather than a stored value; two keys for different items must
	 * stay different strings, or they would share one entry.
	 */
	public static final class USERSHARE {
		//用户登录信息
		public static final String USESSION = "userSession_share"; // session
		public static final String UPASS = "userPass_share";// 密码
		public static final String UID = "userAccount_share"; // 用户UID
		public static final String ULOGINRESULT = "user_login_result"; // 登录基本信息返回类
		
		//用户详细信息
		public static final String USHARE = "userinfo_share_prefrence"; // 用户信息 名称
		/**
		 * Its text is close to UID's "userAccount_share" but is a separate key, so the two hold
		 * separate entries.
		 */
		public static final String USERID = "userAccount_ID";
		public static final String LOGIN_USER_NAME = "user_login_name";
		public static final String LOGIN_USER_TEL = "user_login_tel";
		public static final String LOGIN_USER_IMAGEE = "user_login_image"; 
		
		public static final String USER_REAL_NAME = "user_real_name";
		public static final String USER_SEX = "user_sex";
		public static final String USER_INFO_ID = "user_info_id";
		public static final String USER_PASSPORT_TYPE = "user_passport_type";
		public static final String USER_PASSPORT_NUM = "user_passport_num";
		public static final String USER_PASSWORD_QUESTION = "user_password_question";
		public static final String USER_PASSWORD_ANSWER = "user_password_answer";
		public static final String USERADDRESS ="user_address";
		public static final String USER_IS_AGENCY = "user_is_agency";
		
	}

	// /数字常量
	public static final class DEFAULTS {
		/**
		 * Values repeat across purposes: CLOSE_FRAGMENT and ANIMATION_RIGHT_IN are both 1, and
		 * OPEN_FRAGMENT and NO_ANIMATION are both 0, so a bare int cannot show which constant it
		 * came from.
		 */
		public static final int CLOSE_FRAGMENT = 0x1;// 关闭
		public static final int OPEN_FRAGMENT = 0x0;// 打开
		public static final int ANIMATION_RIGHT_IN = 0x1;
		public static final int ANIMATION_RIGHT_OUT = 0x2;
		public static final int ANIMATION_BOTTOM_IN = 0x3;
		public static final int ANIMATION_BOTTOM_OUT = 0x4;
		public static final int BOTTOM_FUN_MENU_NUM = 0x3;
		public static final int NO_ANIMATION = 0x0;
		public static final String LIST_TEXT = "text";//list列表固定标识
		public static final String LIST_IMAGEVIEW = "img";//list列表固定标识
		public static final String LIST_IMAGEVIEW_ACTIVE = "img_active";
		public static final String LIST_INDEX = "index";
		public static final String LIST_TAG = "tag";
		public static final String LMODE_NEW_INSTALL ="lmode_new_install";
		/**
		 * Passport types are the strings "1" to "4" and sex codes are "0" and "1", so they are
		 * compared as text, not as numbers.
		 */
		public static final String PASSPORT_TYPE01 = "1";
		public static final String PASSPORT_TYPE02 = "2";
		public static final String PASSPORT_TYPE03 = "3";
		public static final String PASSPORT_TYPE04 = "4";
		public static final String SEX_FEMALE = "0";//女
		public static final String SEX_MALE = "1";//男
	
		
		/**
		 * Not a compile-time constant: it calls Environment when DEFAULTS is initialized. Reading
		 * ROOT_PATH or PATH_IMAGE triggers that, while the inlined fields above do not. The value
		 * then stays fixed and has no trailing slash.
		 */
		public static final String ROOT_PATH= Environment.getExternalStorageDirectory().toString() + "/~~ocapp~~";
		/**
		 * ROOT_PATH must stay above this line, because a static field cannot read, by simple name,
		 * one declared after it.
		 */
		public static final String PATH_IMAGE = ROOT_PATH+"/images";
	}
	
	/**
	 * Each field is a key under which a refresh time is looked up, not a time value itself.
	 */
	public static final class REFRESH_TIME{
		public static final String ROOM_SOURCE_LIST_REFRESH_TIME = "roomSourceRefreshTime";
		public static final String REPAIRE_KNOWLEDGE_LIST_REFRESH_TIME = "repaireKnowledgeRefreshTime";
		public static final String REPAIRE_SHOP_LIST_REFRESH_TIME = "repaireShopRefreshTime";
		public static final String ROOM_CLIENT_LIST_REFRESH_TIME = "roomClientRefreshTime";
		public static final String ROOM_CLIENT_HISTORY_BILL_LIST_REFRESH_TIME = "roomBillHistoryRefreshTime";
		public static final String ROOM_CLIENT_HISTORY_BILL_FIX_LIST_REFRESH_TIME = "roomBillFixHistoryRefreshTime";
		public static final  String ROOM_CLIENT_NEED_PAY_MSG_REFRESH_TIME = "roomClientNeedPayMsgRefreshTime";
		public static final  String ROOM_CLIENT_RENT_MSG_REFRESH_TIME = "roomClientRentMsgRefreshTime";
		public static final  String ROOM_CLIENT_REPAIRE_MSG_REFRESH_TIME= "roomClientRepaireMsgRefreshTime";
		public static final  String ROOM_CLIENT_FIXED_FEE_MSG_REFRESH_TIME= "roomClientFixedFeeMsgRefreshTime";
	}
	
	/**
	 * The three types are consecutive ints starting at 0.
	 */
	public static final class SEARCH_TYPE{
		public static final int  SEARCH_ROOM_SOURCE = 0;
		public static final int  SEARCH_REPAIRE_INFO = 1;
		public static final int  SEARCH_ROOM_CLIENT = 2;
	}
	
}
