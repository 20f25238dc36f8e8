/*
 * Collects a feedback message from a text box and sends it through the Umeng feedback agent, then
 * closes itself once the send is acknowledged. onCreateView builds the view and creates the agent.
 * A submit click attaches contact info and the message to the agent's default conversation and
 * starts a sync with this fragment as the listener. onSendUserReply then clears the box, thanks
 * the user and asks the plugin to close the page. The agent exists only after onCreateView, so
 * submitting depends on the view having been built.
 */
package com.priteno.weifang.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priteno.core.configs.Constants;
import com.priteno.core.utils.CookieUtil;
import com.priteno.weifang.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ProfileFeedBackFragment extends Fragment implements OnClickListener,SyncListener{
	private LinearLayout backBtnLinear;
	private ProfilePluginI profilePlugin;
	private Button sendBtn;
	private EditText et_content;
	private boolean initFlag=false;
	private FeedbackAgent agent;
	
	private FeedbackAgent fb;
	private Conversation conversation;
	public ProfileFeedBackFragment(ProfilePluginI profilePlugin) {
		this.profilePlugin=profilePlugin;
	}
	
	@SuppressLint({ "JavascriptInterface" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.feed_back_page, null);
		backBtnLinear=(LinearLayout)mView.findViewById(R.id.top_menu_back);
		backBtnLinear.setOnClickListener(this);
		et_content=(EditText) mView.findViewById(R.id.et_content);
		sendBtn=(Button) mView.findViewById(R.id.oc_submit_btn);
		sendBtn.setOnClickListener(this);
		
		// Set once the view exists so that onHiddenChanged may start the analytics page.
		initFlag=true;
		agent=new FeedbackAgent(getActivity());
		return mView;
	}
	
	@Override
	public void onClick(View v) {
		// Both checks run on every click, but a view id can match at most one of them.
		int vId = v.getId();
		if(vId==R.id.top_menu_back){
			profilePlugin.toggleFeedBackFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
		if(vId==R.id.oc_submit_btn){
			// The text is trimmed, so input made only of spaces counts as empty and shows a toast
			// instead of sending.
			String content = et_content.getText().toString().trim();
			if(content.equals("")){
				Toast.makeText(getActivity(), "输入的信息不能为空", Toast.LENGTH_SHORT).show();
			}else{
				UserInfo info = new UserInfo();
				// The login name's cookie fills the plain, phone and name contact entries.
				Map<String, String> map = info.getContact();
				String userAccount = CookieUtil.getCookieValue(getActivity(), "userAccount");
				map.put( "plain", userAccount);
				map.put( "phone", userAccount);// 手机号码
				map.put( "name",  userAccount);// 姓名
				info.setContact(map);
				
				// The contact info is set on the agent before the reply is added and synced, so it
				// travels with this send.
				agent.setUserInfo(info);
				// The message is added to the default conversation, and sync sends it. This
				// fragment is the SyncListener that receives the result.
				conversation = agent.getDefaultConversation();
				conversation.addUserReply(content);
				conversation.sync(this);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// A page start is recorded only after the view exists; hiding records a page end.
		super.onHiddenChanged(hidden);
		if(!hidden){
			if(initFlag){
				MobclickAgent.onPageStart("ProfileFeedBackFragment");
			}
		}else{
			MobclickAgent.onPageEnd("ProfileFeedBackFragment");
		}
	}

	@Override
	public void onReceiveDevReply(List<Reply> arg0) {
		
	}

	@Override
	public void onSendUserReply(List<Reply> arg0) {
		// Runs once the sync reports the user's reply as sent. Closing through the plugin drops
		// this fragment, so the next open starts with an empty box and a new agent.
		et_content.setText("");
		Toast.makeText(getActivity(), "感谢您的意见反馈，您的支持是我的动力！", Toast.LENGTH_SHORT).show();
		profilePlugin.toggleFeedBackFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
	}
}
