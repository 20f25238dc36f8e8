/*
 * Builds server addresses from two base strings held by one lazily created shared instance.
 * initUrlsContext stores the API base that each endpoint method puts before a fixed path, and
 * initWebUrlsContext stores the host that the getFull methods join to a relative path. Both
 * setters must run before the getters, because each getter only concatenates and an unset base
 * turns into the text "null". Several endpoint methods return the same path under different names.
 */
package com.priteno.core.configs;

public class Urls {
	/**
	 * Created on the first getInstance call and held in a static field. Every caller shares its
	 * two base strings, so an init call from one place changes the results everywhere.
	 */
	private static Urls urls;
	/**
	 * Prefix for every endpoint method from getLoginUrl to the end. It is set by initUrlsContext
	 * and returned unchanged by getBasicUlr.
	 */
	private String baseUrls;
	private String webUrls;
	public static  Urls getInstance(){
		if(urls == null){
			urls = new Urls();
		}
		return urls;
	}
	
	/**
	 * The host is the address set through initWebUrlsContext (where pictures and web pages are
	 * served). The argument is appended after a slash, so "a.jpg" ends in "/a.jpg" and "/a.jpg"
	 * ends in "//a.jpg".
	 */
	public String getFullUrl(String imageUrl){
		return webUrls+"/"+imageUrl;
	}
	
	public String getFullPicUrl(String imageUrl){
		// Same host as getFullUrl; getFullWebUrl builds the identical form.
		return webUrls+"/"+imageUrl;
	}
	
	/**
	 * With host H and "p.html" the result is "H/p.html".
	 */
	public String getFullWebUrl(String webUrl){
		return webUrls+"/"+webUrl;
	}
	
	/**
	 * Call this before getFullUrl, getFullPicUrl or getFullWebUrl, or each result starts with
	 * "null". The address should not end in a slash.
	 */
	public void initWebUrlsContext(String webUrl){
		this.webUrls = webUrl;
	}
	
	
	/**
	 * Each endpoint path already starts with a slash, so a base ending in one gives a double
	 * slash, for example "B//status/login".
	 */
	public void initUrlsContext(String baseUrl){
		this.baseUrls = baseUrl;
	}
	
	public String getBasicUlr(){
		return baseUrls;
	}
	
	/**
	 * Plain concatenation: base B gives "B/status/login", and before initUrlsContext has run the
	 * result is "null/status/login".
	 */
	public String getLoginUrl(){
		return baseUrls+"/status/login";
	}
	
	/**
	 * Differs from getTelCode, which returns "/regist/send-code".
	 */
	public String getSmsCode(){
		return this.baseUrls+"/regist/send-msg";
	}
	public String checkSmsCode(){
		return this.baseUrls+"/regist/check-phone";
	}
	public String completeRegister(){
		return this.baseUrls+"/regist/complete";
	}
	
	public String publishComment(){
		return this.baseUrls+"/frontend/comment/update";
	}

	
	public String logoutUrl(){
		return this.baseUrls+"/status/logout";
	}
	
	public String getChangePassUrl(){
		return this.baseUrls+"/frontend/user-info/change-by-oldpwd";
	}
	
	/**
	 * Returns a different path from the "/user/update-detail" that updateUserRole, updateUserInfo
	 * and updateNoticeInfo return.
	 */
	public String getUpdateUserDetailUrl(){
		return this.baseUrls+"/frontend/user-info/update-detail";
	}
	
	public String getAllCommentListUrl(){
		return this.baseUrls+"/frontend/comment/query-list";
	}
	
	public String uploadImage(){
		return this.baseUrls+"/upload/picture";
	}
	
	/**
	 * Returns the same path as getCheckTelCode.
	 */
	public String getSendCheckTel(){
		return this.baseUrls+"/check/send-msg";
	}
	
	public String getCheckTelCodeUrl(){
		return this.baseUrls+"/check/check-phone";
	}
	
	public String getChangePassword4User(){
		return this.baseUrls+"/frontend/user-info/change-password";
	}
	
	public String getUnbindTelCode(){
		return this.baseUrls+"/frontend/user-info/send-unbund-msg";
	}
	public String unbindTel(){
		return this.baseUrls+"/frontend/user-info/check-unbund-msg";
	}
	
	public String sendBindNewTelCode(){
		return this.baseUrls+"/frontend/user-info/send-bund-msg";
	}
	
	public String bindNewTel(){
		return this.baseUrls+"/frontend/user-info/check-bund-msg";
	}
	
	
	public String getTelCode(){
		return this.baseUrls+"/regist/send-code";
	}
	
	public String getCheckTelCode(){
		return this.baseUrls+"/check/send-msg";
	}
	
	/**
	 * Despite its name, it returns the phone-check path, the same string that getCheckTelCodeUrl
	 * returns.
	 */
	public String changePassword(){
		return this.baseUrls+"/check/check-phone";
	}
	
	public String getRoomSourceList(){
		return this.baseUrls+"/src/query-list";
	}
	
	public String deleteRoomSource(){
		return this.baseUrls+"/src/delete";
	}
	
	public String getRepairementKnowledgeList(){
		return this.baseUrls+"/knowledge/query-list";
	}
	
	public String getRepairementShopList(){
		return this.baseUrls+"/business/query-list";
	}
	
	public String getRoomClientList(){
		return this.baseUrls+"/guest/query-list";
	}
	
	public String deleteRoomClient(){
		return this.baseUrls+"/guest/delete";
	}
	
	public String getEmptyRoomList(){
		return this.baseUrls+"/src/query-empty-list";
	}
	
	

	public String saveRoomClient(){
		return this.baseUrls+"/guest/update";
	}
	
	public String getRoomClientFixedBillList(){
		return this.baseUrls+"/fix/query-list";
	}
	
	public String getRoomClientAverageBillList(){
		return this.baseUrls+"/average/query-list";
	}
	
	public String getRepairementMsgList(){
		return this.baseUrls+"/repair/query-list";
	}
	
	/**
	 * Returns the same path as addNewRepairementInfo.
	 */
	public String  updateRepairementMsgStatu(){
		return this.baseUrls+"/repair/update";
	}
	
	public String  updateFixedFee(){
		return this.baseUrls+"/fix/update";
	}
	
	public String  updateAverageFee(){
		return this.baseUrls+"/average/update";
	}
	
	/**
	 * updateUserInfo and updateNoticeInfo return this same path.
	 */
	public String  updateUserRole(){
		return this.baseUrls+"/user/update-detail";
	}
	
	public String  saveAverageBill(){
		return this.baseUrls+"/average/insert";
	}
	
	public String  getGuestRoomList(){
		return this.baseUrls+"/src/query-list-guest";
	}
	
	public String  queryGuestFixedHisotryBillList(){
		return this.baseUrls+"/fix/guest-query-list";
	}
	
	public String  queryGuestAverageHisotryBillList(){
		return this.baseUrls+"/average/guest-query-list";
	}
	
	public String queryMyProfileInfo(){
		return this.baseUrls+"/user/query-my";
	}
	
	public String queryRoomClientByRoomSource(){
		return this.baseUrls+"/src/query-info";
	}
	
	public String addNewRepairementInfo(){
		return this.baseUrls+"/repair/update";
	}
	
	public String updateUserInfo(){
		return this.baseUrls+"/user/update-detail";
	}

	public String updateRoomSourceInfo(){
		return this.baseUrls+"/src/update";
	}
	public String updateNoticeInfo(){
		return this.baseUrls+"/user/update-detail";
	}
	
	/**
	 * Its name is close to queryInfoGuest's, but the path differs: this one is under "/guest", and
	 * that one is "/src/query-info-guest".
	 */
	public String queryGuestInfo(){
	   return this.baseUrls+"/guest/query-info";
	}
	
	public String getWatchDataComputerUrl(){
		return this.baseUrls+"/average/count";
	}
	
	public String getLatestNotice(){
		return this.baseUrls+"/src/notice";
	}

	public String queryInfoGuest(){
		return this.baseUrls+"/src/query-info-guest";
	}
}
