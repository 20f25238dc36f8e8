/*
 * Lists unpaid fixed-fee records as rows and lets the user top up a record's payment. getView
 * fills a recycled row from one FixedFeeMsgItem and wires its button to open an input dialog.
 * DialogBtnClick then adds the typed amount to the amount already paid and POSTs the new total,
 * with the record id, to the update-fixed-fee URL. On a success reply the owner's Handler gets a
 * message with what 0; on other replies a toast shows and the error code goes to the plugin's
 * checkReLogin. The dialog lives in an adapter-wide field that each button click replaces.
 */
package com.priteno.weifang.roomClient.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.materialdesign.widgets.DialogInput;
import com.priteno.core.configs.Urls;
import com.priteno.core.ui.widget.RoundImageView;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.weifang.roomClient.RoomClientPluginI;
import com.priteno.weifang.roomClient.po.FixedFeeMsgItem;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.priteno.xutils.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FixedFeeMsgListAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy; getCount and getItem read it live, and a null list
     * shows as an empty one.
     */
    private List<FixedFeeMsgItem> msgList;
    private Context mContext;
    private RoomClientPluginI roomPlugin;
    /**
     * Receives the what-0 message after a successful update.
     */
    private Handler mHandler;

    public FixedFeeMsgListAdapter(Context mContext, List<FixedFeeMsgItem> billList, RoomClientPluginI roomPlugin, Handler mHandler) {
        this.mContext = mContext;
        this.msgList = billList;
        this.roomPlugin = roomPlugin;
        this.mHandler = mHandler;
    }


    @Override
    public int getCount() {
        return msgList != null ? msgList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return msgList != null ? msgList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes when items are inserted or removed
        // above it.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final FixedFeeMsgItem msgItem = (FixedFeeMsgItem) getItem(position);
        // Rows are inflated once and then reused; the ViewHolder stored as the row's tag saves the
        // findViewById lookups on each rebind, so a reused row must come from this same layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.room_client_need_pay_msg_item, null);
            holder = new ViewHolder();
            holder.nameTxt = (TextView) convertView.findViewById(R.id.room_client_name);
            holder.needPayMoneyValue = (TextView) convertView.findViewById(R.id.need_pay_money_value);
            holder.avatarImage = (RoundImageView) convertView.findViewById(R.id.client_avatar);
            holder.dateValueTxt = (TextView) convertView.findViewById(R.id.date_value);
            holder.bujiaoImageBtn = (ImageView) convertView.findViewById(R.id.bujiao_btn);
            holder.typeDescTxt = (TextView) convertView.findViewById(R.id.need_pay_type_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StringBuffer sb = new StringBuffer();
		holder.nameTxt.setText(msgItem.getGuestName());
		holder.nameTxt.setTag(msgItem.getGuestId());
        holder.needPayMoneyValue.setText(msgItem.getNeedPay());
        holder.dateValueTxt.setText(getDatePeriodValue(msgItem.getStartTime(), msgItem.getEndTime()));
        holder.typeDescTxt.setText("固定费用欠");
        // The click handler reads this tag back with a (String) cast, so getId must give a String.
        holder.bujiaoImageBtn.setTag(msgItem.getId());
        // 已经缴费金额
        final int shouldPay = Integer.parseInt(msgItem.getActualPay());
        // A new listener is set on each bind, replacing the one from the row's previous item, so a
        // recycled button acts on the bill now shown and its paid amount.
        holder.bujiaoImageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click builds a fresh dialog and stores it in the shared field, which
                // DialogBtnClick reads when the accept button is pressed; the accept listener is
                // attached after show.
                inputDialog = new DialogInput(mContext, "补交费用", "");
                String billId = (String) v.getTag();
                inputDialog.show();
                inputDialog.setOnAcceptButtonClickListener(new DialogBtnClick(billId, shouldPay));
            }
        });
        // 设置item 颜色
        convertView.setBackgroundColor(position % 2 == 0 ? mContext.getResources().getColor(R.color.color_dddddd) : mContext.getResources().getColor(R.color.color_f2f2f2));
        return convertView;
    }

    /**
     * 录入交费金额对话框
     */
    private DialogInput inputDialog;

    /**
     * Accept handler bound to one bill id and that bill's already-paid amount. It sends the new
     * total paid, not the increment: with 300 already paid and 200 typed, actualPay is 500.
     */
    private class DialogBtnClick implements View.OnClickListener {
        private String billId;
        private int shouldPay;

        public DialogBtnClick(String clientId, int shouldPay) {
            this.billId = clientId;
            this.shouldPay = shouldPay;
        }

        @Override
        public void onClick(View view) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", billId);
            // Null, empty or whitespace-only input shows a toast and leaves the dialog open. Any
            // other text is parsed as an int; text that is not one shows a toast too.
            if (!StringUtils.isBlank(inputDialog.getDialogInputText()) &&
                    !StringUtils.isEmpty(inputDialog.getDialogInputText())) {
                // 已经交费金额
                int actualPay;
                try {
                    // parseInt accepts a leading sign but not surrounding spaces, so an entry of "
                    // 200" is rejected with the integer toast.
                    actualPay = Integer.parseInt(inputDialog.getDialogInputText()) + shouldPay;
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "补交金额须为整数", Toast.LENGTH_SHORT).show();
                    return;
                }
                params.addBodyParameter("actualPay", actualPay + "");
                // Both body parameters go to the update-fixed-fee URL from the shared Urls
                // instance; the callback below handles the reply.
                roomPlugin.getHttpUtils().send(HttpRequest.HttpMethod.POST, Urls.getInstance().updateFixedFee(), params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Replies arrive Base64 encoded; a blank decoded body is treated as
                        // failure without being parsed.
                        String result = EncryptUtil.decryptBASE64(responseInfo.result);
                        if (StringUtils.isNotBlank(result)) {
                            JSONObject jsonObj = JSON.parseObject(result);
                            // Only a true success flag counts as done; the owner learns of it
                            // through a what-0 message on the Handler.
                            if (jsonObj.getBoolean("success")) {
                                Toast.makeText(mContext, "更新固定费用成功", Toast.LENGTH_SHORT).show();
                                Message msg = new Message();
                                msg.what = 0;
                                mHandler.sendMessage(msg);
                            } else {
                                Toast.makeText(mContext, "更新固定费用失败,错误原因:" + jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                                // The server's errorCode is handed to the plugin's checkReLogin
                                // along with SplashActivity.class.
                                roomPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
                            }
                        } else {
                            Toast.makeText(mContext, "更新固定费用失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failures are logged and reported through the plugin's toast
                        // helper instead of a local Toast.
                        LogUtils.e(error.toString());
                        LogUtils.e(msg);
                        roomPlugin.showToastMsg("网络连接错误");
                    }
                });
                // The dialog closes right after the request is handed off, whatever the reply;
                // only the two input checks above keep it open.
                inputDialog.dismiss();
            } else {
                Toast.makeText(mContext, "补交金额不能为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取时间段: 开始年/开始月-结束月, 跨年时为 开始年/开始月-结束年/结束月
     */
    private String getDatePeriodValue(String startTimeStr, String endTimeStr) {
        StringBuffer sb = new StringBuffer();
        // A new formatter per call, in the default time zone, which the Calendar instances below
        // also use, so the year and month read back match the parsed date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;
        Date endDate = null;
        try {
            // A null start time makes parse throw NullPointerException, which is caught like a
            // ParseException.
            startDate = formatter.parse(startTimeStr);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            endDate = formatter.parse(endTimeStr);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        // only the date part is read, and a time that is missing or unreadable gives no period
        if (startDate == null || endDate == null) {
            return "";
        }
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        startCal.setTime(startDate);
        endCal.setTime(endDate);
        // Same year, e.g. months 3 and 8 of year Y, gives "Y/3-8月"; MONTH is zero-based, hence the
        // +1.
        if (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)) {
            sb.append(startCal.get(Calendar.YEAR)).append("/")
                    .append(startCal.get(Calendar.MONTH) + 1).append("-")
                    .append(endCal.get(Calendar.MONTH) + 1).append("月");
        } else {
            // Across years, start month 11 of Y and end month 2 of the next year give
            // "Y/11-(Y+1)/2月".
            sb.append(startCal.get(Calendar.YEAR)).append("/")
                    .append(startCal.get(Calendar.MONTH) + 1).append("-")
                    .append(endCal.get(Calendar.YEAR)).append("/")
                    .append(endCal.get(Calendar.MONTH) + 1).append("月");

        }

        return sb.toString();
    }


    /**
     * Views found once per inflated row and kept as the row's tag.
     */
    private class ViewHolder {
        private TextView nameTxt;
        private TextView needPayMoneyValue;
        private RoundImageView avatarImage;
        private TextView dateValueTxt;
        private ImageView bujiaoImageBtn;
        private TextView typeDescTxt;
    }
}
