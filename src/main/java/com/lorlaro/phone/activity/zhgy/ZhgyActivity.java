/*
 * A screen for the user's fruit balance that covers a paged invitation-code list, card recharge, a
 * six-row consumption record, entering someone else's invite code, and daily sign-in. Every server
 * call is a ZHGTask built with the bean class expected back, and its onPostExecute routes the
 * parsed reply by runtime type to the matching UI update. onCreate binds the row views and
 * listeners first, then fires the user-info and first-page invitation requests, because replies
 * write into those views and the adapter. Invitation rows build up in invitelist, which both the
 * adapter and the row send buttons index by position. A broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, bumps the send count of the row whose send button was last
 * pressed.
 */
package com.lorlaro.phone.activity.zhgy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.user.SigninData;
import com.lorlaro.model.user.UserBean;
import com.lorlaro.model.zhihuiguoyuan.GainsRechargeListBean;
import com.lorlaro.model.zhihuiguoyuan.Invitation4DeputyBean;
import com.lorlaro.model.zhihuiguoyuan.InvitationBean;
import com.lorlaro.model.zhihuiguoyuan.InvitationDetail;
import com.lorlaro.model.zhihuiguoyuan.ZHGAddBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.BaseActivity;
import com.lorlaro.phone.activity.task.TaskActivity;
import com.lorlaro.views.EditTextExt;
import com.lorlaro.views.ScaleButtonView;
import com.lorlaro.views.ScaleView;
import com.lorlaro.views.ToastExt;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZhgyActivity extends BaseActivity {
    /**
     * Broadcast action the receiver is registered for; a sender must use exactly this string for
     * the send count of a row to be bumped.
     */
    private final String InvitationChanged = "Invitation_Changed";
    /**
     * Action names below go, with a parameter map, through Utils.joinStringBuffer, and the result
     * is the input handed to ZHGTask.execute.
     */
    private final String rechargeAction = "gainsRechargeList";
    private final String inviteAction = "invitationList";
    private final String signinAction = "userSignin";
    /**
     * Rows from every invitation page received so far, appended in arrival order; adapter rows and
     * send buttons look rows up here by list position, so this order is the display order.
     */
    private ArrayList<InvitationDetail> invitelist = new ArrayList<InvitationDetail>();
    /**
     * Six maps built by addConsumeView, one per consumption row, each keyed "No", "Num", "Way" and
     * "Time".
     */
    private ArrayList<HashMap<String, TextView>> tv_list = new ArrayList<HashMap<String, TextView>>();
    private InvitationBean invitebean;
    /**
     * Stays -1 until a reply is parsed; onScroll only requests more while this exceeds
     * invitelist.size(), so at -1 no further page is asked for.
     */
    private int inviteTotalNum = -1;
    /**
     * Page number reported by the last parsed reply; it is compared with inviteRequestedPagerNo so
     * that only one page request is outstanding at a time.
     */
    private int inviteCurrentPagerNo = -1;
    /**
     * Page last asked for. It starts at 1 to match the request sent from onCreate, so once page
     * "1" arrives the two are equal and scrolling may ask for page 2.
     */
    private int inviteRequestedPagerNo = 1;
    /**
     * True until the first invitation reply arrives; that reply sets up the ListView, and later
     * replies only refresh it.
     */
    private boolean isFirstInvite = true;
    /**
     * Position of the row whose send button was last clicked; the broadcast receiver updates the
     * row at this index.
     */
    private int itemSendPosition = -1;
    private ListView invitelv = null;
    private int itemPosition = -1;
    private boolean isBroadcastSig = false;
    /**
     * Created in onCreate before any request, because later invitation replies call
     * notifyDataSetChanged on it.
     */
    private MyAdapter adapter = null;
    /**
     * Each view field below is bound through the xUtils ViewInject annotation to the view with the
     * given id, not assigned in this class.
     */
    @ViewInject(R.id.zhgmission_zhgnum_tv)
    TextView zhgmission_zhgremained; // 智慧果剩余数

    @ViewInject(R.id.zhgmission_zhgtask_tv)
    TextView zhgmission_zhgtaskremained;// 智慧果任务剩余数

    @ViewInject(R.id.zhgmission_ib_back)
    ScaleButtonView im_zhgmission_back; // 返回

    @ViewInject(R.id.zhgmission_ib_zhg_task)
    ScaleButtonView im_zhgmission_zhgtask;// 任务

    @ViewInject(R.id.zhgmission_invite)
    ScaleButtonView im_zhgmission_invite; // “邀请”按钮

    @ViewInject(R.id.zhgmission_addzhg)
    ScaleButtonView im_zhgmission_addzhg; // " 智慧果充值"按钮

    @ViewInject(R.id.zhgmission_consumelist)
    ScaleButtonView im_zhgmission_consumelist;// “消费列表”按钮

    @ViewInject(R.id.zhgmission_invitecode)
    ScaleButtonView im_zhgmission_invutecode;// 输入邀请码

    @ViewInject(R.id.zhgmission_card_btn_ok)
    ScaleButtonView zhgcard_btn_ok; // “智慧卡充值”

    @ViewInject(R.id.zhgmission_addzhg_rl)
    RelativeLayout zhgmission_addzhg_rl; // 智慧果充值页面

    @ViewInject(R.id.zhgmission_consumelist_rl)
    RelativeLayout zhgmission_consumelist_rl; // 智慧果消费列表页面

    @ViewInject(R.id.zhgmission_invite_rl)
    RelativeLayout zhgmission_invite_rl; // 邀请码页面

    @ViewInject(R.id.zhgmission_invitcode_rl)
    RelativeLayout zhgmission_invitecode_rl;// 输入邀请码页面

    @ViewInject(R.id.zhgmission_et_card_input)
    EditTextExt zhgcard_input_et; // 智慧卡输入框

    @ViewInject(R.id.zhgmission_card_tip_iv)
    ImageView zhgcard_input_tip_im; // 智慧卡提示

    @ViewInject(R.id.zhgmission_card_tip_tv)
    TextView zhgcard_input_tip_tv; // 智慧卡TV

    @ViewInject(R.id.zhgmission_et_invitecode_input)
    EditTextExt zhgcard_invitecode_et; // 输入邀请码输入框

    @ViewInject(R.id.zhgmission_invitecode_tip_iv)
    ImageView zhgcard_invitecode_tip_im; // 输入邀请码提示

    @ViewInject(R.id.zhgmission_invitecode_tip_tv)
    TextView zhgcard_invitecode_tip_tv; // 输入邀请码提示TV

    @ViewInject(R.id.zhgmission_invitecode_btn_ok)
    ScaleButtonView zhg_invitecode_btn_ok; // 输入邀请码确定按钮

    // 消费记录六行的序号、数目、方式、时间

    @ViewInject(R.id.zhgmission_consumelist_first_floor_No)
    TextView zhg_No_first;

    @ViewInject(R.id.zhgmission_consumelist_second_floor_No)
    TextView zhg_No_second;

    @ViewInject(R.id.zhgmission_consumelist_third_floor_No)
    TextView zhg_No_third;

    @ViewInject(R.id.zhgmission_consumelist_forth_floor_No)
    TextView zhg_No_forth;

    @ViewInject(R.id.zhgmission_consumelist_fifth_floor_No)
    TextView zhg_No_fifth;

    @ViewInject(R.id.zhgmission_consumelist_sixth_floor_No)
    TextView zhg_No_sixth;

    @ViewInject(R.id.zhgmission_consumelist_first_floor_Num)
    TextView zhg_Num_first;

    @ViewInject(R.id.zhgmission_consumelist_second_floor_Num)
    TextView zhg_Num_second;

    @ViewInject(R.id.zhgmission_consumelist_third_floor_Num)
    TextView zhg_Num_third;

    @ViewInject(R.id.zhgmission_consumelist_forth_floor_Num)
    TextView zhg_Num_forth;

    @ViewInject(R.id.zhgmission_consumelist_fifth_floor_Num)
    TextView zhg_Num_fifth;

    @ViewInject(R.id.zhgmission_consumelist_sixth_floor_Num)
    TextView zhg_Num_sixth;

    @ViewInject(R.id.zhgmission_consumelist_first_floor_time)
    TextView zhg_Time_first;

    @ViewInject(R.id.zhgmission_consumelist_second_floor_time)
    TextView zhg_Time_second;

    @ViewInject(R.id.zhgmission_consumelist_third_floor_time)
    TextView zhg_Time_third;

    @ViewInject(R.id.zhgmission_consumelist_forth_floor_time)
    TextView zhg_Time_forth;

    @ViewInject(R.id.zhgmission_consumelist_fifth_floor_time)
    TextView zhg_Time_fifth;

    @ViewInject(R.id.zhgmission_consumelist_sixth_floor_time)
    TextView zhg_Time_sixth;

    @ViewInject(R.id.zhgmission_consumelist_first_floor_way)
    TextView zhg_Way_first;

    @ViewInject(R.id.zhgmission_consumelist_second_floor_way)
    TextView zhg_Way_second;

    @ViewInject(R.id.zhgmission_consumelist_third_floor_way)
    TextView zhg_Way_third;

    @ViewInject(R.id.zhgmission_consumelist_forth_floor_way)
    TextView zhg_Way_forth;

    @ViewInject(R.id.zhgmission_consumelist_fifth_floor_way)
    TextView zhg_Way_fifth;

    @ViewInject(R.id.zhgmission_consumelist_sixth_floor_way)
    TextView zhg_Way_sixth;

    @ViewInject(R.id.zhgmission_ib_zhg_signin)
    ScaleButtonView im_zhgmission_ib_zhg_signin; // 签到按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before addConsumeView and initBTN run, because both read the
        // injected view fields.
        setContentView(R.layout.zhgmission); 
        adapter = new MyAdapter(this); // 初始化邀请码列表的adapter

        addConsumeView(); // 添加一组智慧果的控件，便于循环设定值时使用

        initBTN(); // 初始化按钮的clicklistener

        getUserInfo(); // 获取用户信息，主要用来获取个人智慧果数目

        InviteWebrequest(1); // 获取邀请码列表第一页的数据

        getSigninDetail(); // 获取签到的信息，主要用来显示签到按钮是否可以再点击
        // The receiver listens only for InvitationChanged and is paired with the
        // unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(InvitationChanged);
        registerReceiver(InvitationReciever, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each registerReceiver needs a matching unregisterReceiver; otherwise Android reports the
        // receiver as leaked when the activity goes away.
        unregisterReceiver(InvitationReciever);
    }

    /**
     *
     * 函数名: setInvitecode 功能: 发送输入的邀请码内容. 输入参数: 无
     */
    public void setInvitecode() {
        // The Invitation4DeputyBean reply is handled in ZHGTask.onPostExecute. showLoading(false)
        // is not called here, so the task keeps PostAsyncTask's default loading behaviour.
        ZHGTask myTask = new ZHGTask(this, Invitation4DeputyBean.class, Constants.SERVER_ADDR);
        myTask.execute(Utils.joinStringBuffer("inviteInput", getinviteMap()));
    }

    public Map<String, String> getinviteMap() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceType", "" + getDeviceType());
        params.put("userId", getUserId_2());
        // The code is sent exactly as typed, with no empty check at this point.
        params.put("invitePass", zhgcard_invitecode_et.getText().toString());

        return params;
    }

    /**
     *
     * 函数名: getSigninDetail
     * 功能: 根据今天是否已签到设置签到按钮是否可点击
     * 输入参数: 无
     */
    public void getSigninDetail() {
        System.out.println(getTodaySigning() + "+");
        // Both clickable and enabled are switched together, so a button that is off neither reacts
        // to taps nor looks active. The same pair is turned off again after a successful sign-in
        // reply.
        if (getTodaySigning()) {
            im_zhgmission_ib_zhg_signin.setClickable(false);
            im_zhgmission_ib_zhg_signin.setEnabled(false);
        }
        else {
            im_zhgmission_ib_zhg_signin.setClickable(true);
            im_zhgmission_ib_zhg_signin.setEnabled(true);
        }
    }

    /**
     *
     * 函数名: signin
     * 功能: 发送签到请求
     * 输入参数: 无
     */
    public void signin() {
        // The SigninData reply persists the signed-in flag and updates the balance in
        // onPostExecute.
        ZHGTask mytask = new ZHGTask(this, SigninData.class, Constants.SERVER_ADDR);
        mytask.showLoading(false);
        mytask.execute(Utils.joinStringBuffer(signinAction, getSigninMap()));
    }

    private Map<String, String> getSigninMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getUserId_2());
        // Unlike getinviteMap, the device type goes in without string concatenation, so
        // getDeviceType must already return a String here.
        map.put("deviceType", getDeviceType());
        return map;
    }

    /**
     *
     * 函数名: initBTN
     * 功能: 为各按钮设置点击监听
     * 输入参数: 无
     */
    public void initBTN() {
        // All nine buttons share one listener, which dispatches on the clicked view's id.
        im_zhgmission_back.setOnClickListener(clicklistner);
        im_zhgmission_zhgtask.setOnClickListener(clicklistner);
        im_zhgmission_invite.setOnClickListener(clicklistner);
        im_zhgmission_addzhg.setOnClickListener(clicklistner);
        im_zhgmission_consumelist.setOnClickListener(clicklistner);
        im_zhgmission_invutecode.setOnClickListener(clicklistner);
        zhgcard_btn_ok.setOnClickListener(clicklistner);
        im_zhgmission_ib_zhg_signin.setOnClickListener(clicklistner);
        zhg_invitecode_btn_ok.setOnClickListener(clicklistner);
    }

    public View.OnClickListener clicklistner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any id not listed falls through with no effect.
            switch (v.getId()) {
                case R.id.zhgmission_ib_back:
                    finish();
                    break;
                case R.id.zhgmission_ib_zhg_signin:
                    signin();
                    break;
                case R.id.zhgmission_ib_zhg_task:
                    Intent in = new Intent(ZhgyActivity.this, TaskActivity.class);
                    startActivity(in);
                    break;
                case R.id.zhgmission_invite:// 邀请码
                    showBTNim(0);
                    break;
                case R.id.zhgmission_addzhg:// 智慧果充值
                    showBTNim(1);
                    break;
                case R.id.zhgmission_consumelist:// 智慧果消费记录
                    // The panel is shown first and the records are fetched afterwards; rows fill
                    // in when the reply reaches showConsumeView.
                    showBTNim(2);
                    sendzhgConsumeRequest();
                    break;
                case R.id.zhgmission_invitecode:// 输入邀请码
                    showBTNim(3);
                    break;
                case R.id.zhgmission_card_btn_ok:// 智慧卡充值
                    sendCardReq();
                    break;
                case R.id.zhgmission_invitecode_btn_ok:// 输入邀请码
                    setInvitecode();
                    break;
            }
        }
    };

    /**
     * 函数名: showBTNim
     * 功能: 显示被选中的按钮图片及对应页面，关闭其他页面
     * 输入参数: int BTNNO：被选中的按钮序号
     */
    public void showBTNim(int BTNNO) {
        // 0 is the invitation list, 1 recharge, 2 the consumption record and 3 invite-code input.
        // Each case gives the chosen tab its selected image and the other three their normal
        // image, and leaves only its own panel visible. Any other number changes nothing.
        switch (BTNNO) {
            case 0:
                im_zhgmission_invite.setImageResource(R.drawable.zhgmission_invite_sel);
                im_zhgmission_addzhg.setImageResource(R.drawable.zhgmission_zhgadd_nor);
                im_zhgmission_consumelist.setImageResource(R.drawable.zhgmission_zhgconsume_nor);
                im_zhgmission_invutecode.setImageResource(R.drawable.zhgmission_invitecode_nor);

                zhgmission_invite_rl.setVisibility(View.VISIBLE);
                zhgmission_addzhg_rl.setVisibility(View.GONE);
                zhgmission_consumelist_rl.setVisibility(View.GONE);
                zhgmission_invitecode_rl.setVisibility(View.GONE);
                break;
            case 1:
                // A failure tip left from an earlier recharge attempt is hidden, and the card
                // field is emptied every time this tab opens.
                if (zhgcard_input_tip_im.getVisibility() == View.VISIBLE) {
                    zhgcard_input_tip_im.setVisibility(View.INVISIBLE);
                    zhgcard_input_tip_tv.setVisibility(View.INVISIBLE);
                }
                zhgcard_input_et.setText("");
                im_zhgmission_invite.setImageResource(R.drawable.zhgmission_invite_nor);
                im_zhgmission_addzhg.setImageResource(R.drawable.zhgmission_zhgadd_sel);
                im_zhgmission_consumelist.setImageResource(R.drawable.zhgmission_zhgconsume_nor);
                im_zhgmission_invutecode.setImageResource(R.drawable.zhgmission_invitecode_nor);

                zhgmission_invite_rl.setVisibility(View.GONE);
                zhgmission_addzhg_rl.setVisibility(View.VISIBLE);
                zhgmission_consumelist_rl.setVisibility(View.GONE);
                zhgmission_invitecode_rl.setVisibility(View.GONE);
                break;
            case 2:
                im_zhgmission_invite.setImageResource(R.drawable.zhgmission_invite_nor);
                im_zhgmission_addzhg.setImageResource(R.drawable.zhgmission_zhgadd_nor);
                im_zhgmission_consumelist.setImageResource(R.drawable.zhgmission_zhgconsume_sel);
                im_zhgmission_invutecode.setImageResource(R.drawable.zhgmission_invitecode_nor);

                zhgmission_invite_rl.setVisibility(View.GONE);
                zhgmission_addzhg_rl.setVisibility(View.GONE);
                zhgmission_consumelist_rl.setVisibility(View.VISIBLE);
                zhgmission_invitecode_rl.setVisibility(View.GONE);
                break;
            case 3:
                // Here the input is cleared only when a failure tip is showing, so text typed
                // without an error survives switching tabs.
                if (zhgcard_invitecode_tip_im.getVisibility() == View.VISIBLE) {
                    zhgcard_invitecode_tip_im.setVisibility(View.INVISIBLE);
                    zhgcard_invitecode_tip_tv.setVisibility(View.INVISIBLE);
                    zhgcard_invitecode_et.setText(null);
                }
                im_zhgmission_invite.setImageResource(R.drawable.zhgmission_invite_nor);
                im_zhgmission_addzhg.setImageResource(R.drawable.zhgmission_zhgadd_nor);
                im_zhgmission_consumelist.setImageResource(R.drawable.zhgmission_zhgconsume_nor);
                im_zhgmission_invutecode.setImageResource(R.drawable.zhgmission_invitecode_sel);
                zhgmission_invite_rl.setVisibility(View.GONE);
                zhgmission_addzhg_rl.setVisibility(View.GONE);
                zhgmission_consumelist_rl.setVisibility(View.GONE);
                zhgmission_invitecode_rl.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     *
     * 函数名: sendzhgConsumeRequest
     * 功能: 请求智慧果消费记录
     * 输入参数: 无
     */
    public void sendzhgConsumeRequest() {
        // Only the first page of ten records is asked for, and showConsumeView displays at most
        // six of them.
        ZHGTask mytask = new ZHGTask(this, GainsRechargeListBean.class, Constants.SERVER_ADDR);
        mytask.showLoading(false);
        mytask.execute(Utils.joinStringBuffer(rechargeAction, getzhgconsumeMap()));
    }

    private Map<String, String> getzhgconsumeMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getUserId_2());
        map.put("deviceType", getDeviceType());
        // Page size 10 exceeds the six display rows, so records seven to ten are fetched but never
        // shown.
        map.put("pageSize", "10");
        map.put("pageNo", "1");
        return map;
    }

    /**
     *
     * 函数名: showConsumeView
     * 功能: 向消费记录传递数据.
     * 输入参数: GainsRechargeListBean bean；
     */
    public void showConsumeView(GainsRechargeListBean bean) {
        // Each record i fills row i through the tv_list maps, and the "No" column shows i + 1.
        if (bean.getDetail() != null) {
            int rows = bean.getDetail().size();
            // Capped at the six bound rows. Example: 9 records give rows 1 to 6; 4 records fill
            // rows 1 to 4 and leave rows 5 and 6 with whatever text they held before.
            if (rows > 6) {
                rows = 6;
            }
            for (int i = 0; i < rows; i++) {
                tv_list.get(i).get("No").setText("" + (i + 1));
                tv_list.get(i).get("Num").setText(bean.getDetail().get(i).getUmoney());
                tv_list.get(i).get("Way").setText(bean.getDetail().get(i).getTypeName());
                tv_list.get(i).get("Time").setText(bean.getDetail().get(i).getIntime());
            }
        }
        else {
            tv_list.get(0).get("Way").setText(getResources().getString(R.string.common_no_consumption));
        }
    }

    /**
     * One task per request. The constructor records the expected bean class and address, and
     * onPostExecute parses the reply with doParser, then branches on which bean came back.
     */
    class ZHGTask extends PostAsyncTask {
        /**
         * 构造函数
         */
        public ZHGTask(Context context, Class<?> bean, String url) {
            super(context, bean, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // The parent's post-processing runs before the reply is parsed and dispatched; a null
            // parse result changes nothing on screen.
            super.onPostExecute(result);
            IData data = doParser(result);
            if (null != data) {
                if (data instanceof InvitationBean) {
                    try {
                        // The bean is kept in invitebean before any parsing, so the isFirstInvite
                        // branch below can read it even when the numeric fields fail.
                        invitebean = (InvitationBean) data;
                        // The total and page number arrive as strings and drive paging. A missing
                        // or non-numeric field ends up in the empty catch below, which also skips
                        // appending this page's rows, so the list is left as it was.
                        inviteTotalNum = Integer.valueOf(invitebean.getTotalRecordNum());
                        inviteCurrentPagerNo = Integer.valueOf(invitebean.getPageNo());
                        addinvitedetail2list(invitebean);
                    } catch (NullPointerException | NumberFormatException e) {}
                    // This runs even when the try block failed, so the first reply still attaches
                    // the adapter, and later replies still refresh the list.
                    if (isFirstInvite) {
                        isFirstInvite = false;
                        // The remaining-task count is set from the first invitation reply only;
                        // later pages do not update it.
                        zhgmission_zhgtaskremained.setText(invitebean.getUserTaskNot());
                        initLV();
                    }
                    else {
                        // The adapter recomputes its rows from invitelist on each call, so
                        // notifyDataSetChanged is what makes the newly appended page appear.
                        getInviteListData();
                        adapter.notifyDataSetChanged();
                    }

                }
                else if (data instanceof UserBean) {
                    try {
                        // Any failure while reading the user detail is swallowed, which leaves the
                        // balance text and the invite-code button unchanged.
                        UserBean userbean = (UserBean) data;
                        zhgmission_zhgremained.setText(userbean.getDetail().getUserGains());

                        if (!"1".equals(userbean.getDetail().getOneChangeInvitation())) {
                            // 不是"1"则显示输入邀请码按钮
                            im_zhgmission_invutecode.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {

                    }

                }
                else if (data instanceof ZHGAddBean) {

                    ZHGAddBean bean = (ZHGAddBean) data;
                    if (bean != null) {
                        // Result "0" means the recharge succeeded: the tip is hidden, the field
                        // emptied, and the balance replaced with the value from the reply.
                        if (bean.getResult().equals("0")) {// 充值成功
                            if (zhgcard_input_tip_im.getVisibility() == View.VISIBLE) {
                                zhgcard_input_tip_im.setVisibility(View.INVISIBLE);
                                zhgcard_input_tip_tv.setVisibility(View.INVISIBLE);
                            }
                            zhgcard_input_et.setText("");
                            zhgmission_zhgremained.setText(bean.getDetail().getUserGains());
                            Toast.makeText(ZhgyActivity.this, "充值智慧果成功", Toast.LENGTH_SHORT).show();
                        }
                        else {// 充值失败
                            // On failure the tip image and text are shown with the server's result
                            // note, and the typed card number is kept.
                            zhgcard_input_tip_im.setVisibility(View.VISIBLE);
                            zhgcard_input_tip_tv.setVisibility(View.VISIBLE);
                            zhgcard_input_tip_im.setImageResource(R.drawable.add_failed);
                            zhgcard_input_tip_tv.setText(bean.getResultNote());
                        }
                    }
                }
                else if (data instanceof GainsRechargeListBean) {
                    GainsRechargeListBean bean = (GainsRechargeListBean) data;
                    if (bean != null) {
                        if (bean.getDetail() != null) {
                            showConsumeView(bean);
                        }

                    }
                }
                else if (data instanceof SigninData) {
                    SigninData bean = (SigninData) data;
                    if (bean != null && bean.getResult().equals("0")) {
                        // 添加签到标识
                        setTodaySigning("1");
                        im_zhgmission_ib_zhg_signin.setClickable(false);
                        im_zhgmission_ib_zhg_signin.setEnabled(false);
                        // The balance shown is replaced by the post-sign-in value from the reply,
                        // not incremented locally.
                        zhgmission_zhgremained.setText(bean.getDetail().getUserGains());
                        ToastExt.makeText(ZhgyActivity.this, "签到成功", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Any reply that is not a success shows the server's result note as the
                        // message.
                        ToastExt.makeText(ZhgyActivity.this, bean.getResultNote(), Toast.LENGTH_LONG).show();
                    }
                }
                else if (data instanceof Invitation4DeputyBean) {
                    Invitation4DeputyBean bean = (Invitation4DeputyBean) data;
                    if (bean != null) {
                        // Success is detected by the result note text "Success", not by a result
                        // code as in the recharge and sign-in branches.
                        if ("Success".equals(bean.getResultNote())) {
                            // 记录已使用过邀请码，并隐藏输入邀请码按钮
                            setOneChangeInvitation("1");
                            im_zhgmission_invutecode.setVisibility(View.GONE);

                            // 切换到邀请页面
                            showBTNim(0);

                            Toast.makeText(ZhgyActivity.this,
                                    "邀请码使用成功,您获得" + bean.getDetail().getInviteGains()
                                            + "个智慧果", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // On failure the tip shows the server's note; showBTNim(3) clears it
                            // the next time that tab opens.
                            zhgcard_invitecode_tip_im.setVisibility(View.VISIBLE);
                            zhgcard_invitecode_tip_tv.setVisibility(View.VISIBLE);

                            zhgcard_invitecode_tip_im.setImageResource(R.drawable.add_failed);
                            zhgcard_invitecode_tip_tv.setText(bean.getResultNote());
                        }
                    }
                }
            }
        }
    }

    public void sendCardReq() {
        // Empty input is rejected locally with a prompt and no request is sent; whitespace-only
        // input counts as non-empty and is sent.
        if (zhgcard_input_et.getText().toString().equals("")) {
            zhgcard_input_tip_im.setVisibility(View.VISIBLE);
            zhgcard_input_tip_tv.setVisibility(View.VISIBLE);
            zhgcard_input_tip_im.setImageResource(R.drawable.add_failed);
            zhgcard_input_tip_tv.setText("请输入智慧卡卡号");
            return;
        }
        else {
            ZHGTask mytask = new ZHGTask(this, ZHGAddBean.class, Constants.SERVER_ADDR);
            // The ZHGAddBean reply either refreshes the balance or shows the failure note in
            // onPostExecute.
            mytask.execute(Utils.joinStringBuffer("rechargeGains", getzhgnumMap()));
        }
    }

    public Map<String, String> getzhgnumMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceType", getDeviceType());
        map.put("userId", getUserId_2());
        map.put("cardNumber", zhgcard_input_et.getText().toString());

        return map;
    }

    public void addConsumeView() {
        // The arrays list the injected row views top to bottom, so index i in every array belongs
        // to the same row.
        TextView[] tvNo = { zhg_No_first, zhg_No_second, zhg_No_third, zhg_No_forth, zhg_No_fifth, zhg_No_sixth };
        TextView[] tvNum = { zhg_Num_first, zhg_Num_second, zhg_Num_third, zhg_Num_forth, zhg_Num_fifth, zhg_Num_sixth };
        TextView[] tvWay = { zhg_Way_first, zhg_Way_second, zhg_Way_third, zhg_Way_forth, zhg_Way_fifth, zhg_Way_sixth };
        TextView[] tvTime = { zhg_Time_first, zhg_Time_second, zhg_Time_third, zhg_Time_forth, zhg_Time_fifth,
                zhg_Time_sixth };

        // Clearing first keeps tv_list at exactly six entries if this runs more than once.
        if (!tv_list.isEmpty()) {
            tv_list.clear();
        }

        for (int i = 0; i < 6; i++) {
            HashMap<String, TextView> map = new HashMap<String, TextView>();
            map.put("No", tvNo[i]);
            map.put("Num", tvNum[i]);
            map.put("Way", tvWay[i]);
            map.put("Time", tvTime[i]);
            tv_list.add(map);
        }
    }

    public void getUserInfo() {
        // The UserBean reply sets the balance text and decides whether the invite-code input
        // button is shown.
        ZHGTask getzhg = new ZHGTask(this, UserBean.class, Constants.SERVER_ADDR);
        getzhg.showLoading(false);
        getzhg.execute(Utils.joinStringBuffer("userInfo", getuserMap()));
    }

    private Map<String, String> getuserMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceType", getDeviceType());
        map.put("userId", getUserId_2());
        return map;
    }

    /**
     *
    * 函数名: getInviteMap
    * 功能: 获取邀请码列表请求所需要的map. 
    * 输入参数: int pageNo：邀请码的页数
    * 返回参数: map:发送的请求参数
    */
    private Map<String, String> getInviteMap(int pageNo) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceType", getDeviceType());
        map.put("userId", getUserId_2());
        map.put("pageNo", "" + pageNo);
        // Pages hold 20 rows, so a total of 45 takes pages 1, 2 and 3, with 5 rows on the last.
        map.put("pageSize", "20");

        return map;
    }

    /**
     *
    * 函数名: InviteWebrequest
    * 功能: 发送邀请码的请求.
    * 输入参数: int pageNo：邀请码的页数。
    */
    public void InviteWebrequest(int pageNo) {
        // The reply is appended to invitelist in onPostExecute, and the page number it reports
        // becomes inviteCurrentPagerNo.
        ZHGTask mytask = new ZHGTask(this, InvitationBean.class, Constants.SERVER_ADDR);
        mytask.showLoading(false);
        mytask.execute(Utils.joinStringBuffer(inviteAction, getInviteMap(pageNo)));
    }

    /**
     *
    * 函数名: addinvitedetail2list
    * 功能: 加入邀请码对应的list.
    * 输入参数: InvitationBean invitebean：邀请码的bean.
    */
    public void addinvitedetail2list(InvitationBean invitebean) {
        // Rows are appended, never replaced, so pages build up in order; a null detail adds
        // nothing.
        if (invitebean.getDetail() != null) {
            int count = invitebean.getDetail().size();
            for (int i = 0; i < count; i++) {
                invitelist.add(invitebean.getDetail().get(i));
            }
        }
    }

    /**
     *
    * 函数名: getInviteListData
    * 功能: 向ListView展现数据.
    * 输入参数: 无
    * 返回参数: list:返回的字符串表示的ListView显示数据。
    */
    private ArrayList<HashMap<String, String>> getInviteListData() {
        // Rebuilt from invitelist on every call rather than cached, so a changed send count or
        // used flag shows on the next adapter refresh.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        int count = invitelist.size();
        for (int i = 0; i < count; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            // IDs are 1-based positions in the combined list, so the first row of page 2 (20 per
            // page) shows 21.
            map.put("ID", "" + (i + 1));
            // "2" maps to the used label and "1" to the unused label; any other value leaves the
            // "Isuesed" key absent.
            if (invitelist.get(i).getIsUsed().equals("2")) {
                map.put("Isuesed", "已使用");
            }
            else if (invitelist.get(i).getIsUsed().equals("1")) {
                map.put("Isuesed", "未使用");
            }
            map.put("InviteCode", invitelist.get(i).getCardNumber());
            map.put("timer", invitelist.get(i).getIntime());
            list.add(map);
        }
        return list;
    }

    /**
     * Called once, from the first invitation reply, which is when the adapter is attached to the
     * list.
     */
    public void initLV() {
        invitelv = findViewById(R.id.zhgmission_invite_list);
        invitelv.setDivider(null);
        invitelv.setItemsCanFocus(true);
        invitelv.setAdapter(adapter);
        invitelv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滚动到底部且还有未加载的数据时，请求下一页；这一页回来之前不重复请求
                if (firstVisibleItem + visibleItemCount == totalItemCount && inviteTotalNum > invitelist.size()
                        && inviteRequestedPagerNo == inviteCurrentPagerNo) {
                    inviteRequestedPagerNo = inviteCurrentPagerNo + 1;
                    InviteWebrequest(inviteCurrentPagerNo + 1);
                }
            }

        });

    }

    /**
     * Count, items and row contents all come from getInviteListData and invitelist, so the adapter
     * keeps no rows of its own and reflects invitelist on every refresh.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<InvitationDetail> list;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return getInviteListData().size();
        }

        @Override
        public Object getItem(int position) {
            return getInviteListData().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.zhgmission_invitelistview_item, null);

                holder.idtv = convertView.findViewById(R.id.zhgmission_explanation_lv_no);
                holder.iduesed = convertView.findViewById(R.id.zhgmission_explanation_lv_used);
                holder.invitecode = convertView.findViewById(R.id.zhgmission_explanation_lv_invitecode);
                holder.timer = convertView.findViewById(R.id.zhgmission_explanation_lv_timer);
                holder.scalebtn = convertView.findViewById(R.id.zhgmission_explanation_lv_btn);

                convertView.setTag(holder);

            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            setViewProperty(position, holder, convertView);
            return convertView;
        }

        public void setViewProperty(int position, ViewHolder holder, View convertView) {
            // Every row first gets the normal text colour and send image; this reset matters
            // because recycled rows may still carry the greyed look of another row.
            holder.idtv.setText(getInviteListData().get(position).get("ID").toString());
            holder.idtv.setTextColor(getResources().getColor(R.color.zhgmission_listview_noused_tv_bg));
            holder.iduesed.setText(getInviteListData().get(position).get("Isuesed").toString());
            holder.iduesed.setTextColor(getResources().getColor(R.color.zhgmission_listview_noused_tv_bg));
            holder.invitecode.setText(getInviteListData().get(position).get("InviteCode").toString());
            holder.invitecode.setTextColor(getResources().getColor(R.color.zhgmission_listview_noused_tv_bg));
            holder.timer.setText(getInviteListData().get(position).get("timer").toString());
            holder.timer.setTextColor(getResources().getColor(R.color.zhgmission_listview_noused_tv_bg));
            holder.scalebtn.setImage(R.drawable.zhgy_explanation_lv_smssend_focus);

            // Odd positions get one background colour and even positions the other, which gives
            // alternating stripes.
            if (position % 2 == 1) {
                convertView.setBackgroundResource(R.color.listzhgy_invite_bg);
            }
            else {
                convertView.setBackgroundResource(R.color.list_zhgy_invite_single_bg);
            }
            // The send count arrives as a string. Example: "2" switches the button to the
            // send-again image; "3", or any count of a used code ("2"), greys all four texts and
            // shows the no-more image.
            int sendCount = Integer.valueOf(invitelist.get(position).getSendCount());
            if (sendCount > 0 && sendCount < 3) {
                holder.scalebtn.setImage(R.drawable.zhgy_explanation_lv_smssend_again);
            }
            if (sendCount >= 3 || invitelist.get(position).getIsUsed().equals("2")) {
                holder.idtv.setTextColor(getResources().getColor(R.color.zhgmission_listview_used_tv_bg));
                holder.iduesed.setTextColor(getResources().getColor(R.color.zhgmission_listview_used_tv_bg));
                holder.invitecode.setTextColor(getResources().getColor(R.color.zhgmission_listview_used_tv_bg));
                holder.timer.setTextColor(getResources().getColor(R.color.zhgmission_listview_used_tv_bg));
                holder.scalebtn.setImage(R.drawable.zhgy_explanation_lv_smssend_nomore);
            }

            // A new listener is attached on every bind, so a recycled view always carries the
            // position of the row it currently shows.
            holder.scalebtn.setOnClickListener(new BtnClickListener(position));
        }

        public class ViewHolder {
            TextView idtv;
            TextView iduesed;
            TextView invitecode;
            TextView timer;
            ScaleView scalebtn;
        }

        /**
         * Opens the send screen that matches the row's state, and records the clicked position
         * first so the broadcast receiver can find the row later.
         */
        private class BtnClickListener implements View.OnClickListener {

            private int position = -1;

            public BtnClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                InvitationDetail detail = invitelist.get(position);
                Intent intent = new Intent();
                itemSendPosition = position; // 赋予发送按钮对应的邀请对象位置，用于Broadcast覆盖后确定添加数字位置
                int sendCount = Integer.parseInt(detail.getSendCount());
                int isused = Integer.parseInt(detail.getIsUsed());
                // An unused code with no sends opens ZhgInviteActivity, one or two sends open
                // ZhgInviteAgainActivity, and three or more only shows a toast. A used code shows
                // a toast, and any other isUsed value does nothing.
                if (isused == 1) {
                    if (sendCount == 0) {
                        // Both screens get the same two extras, the invitation id and the card
                        // number.
                        intent.putExtra("invId", detail.getInvId());
                        intent.putExtra("cardnum", detail.getCardNumber());
                        intent.setClass(ZhgyActivity.this, ZhgInviteActivity.class);
                        startActivity(intent);
                    }
                    else if (sendCount > 0 && sendCount < 3) {
                        intent.putExtra("invId", detail.getInvId());
                        intent.putExtra("cardnum", detail.getCardNumber());
                        intent.setClass(ZhgyActivity.this, ZhgInviteAgainActivity.class);
                        startActivity(intent);
                    }
                    else if (sendCount >= 3) {
                        Toast.makeText(ZhgyActivity.this, "此邀请码发送给邀请人已经3次！", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                else if (isused == 2) {
                    Toast.makeText(ZhgyActivity.this, "此邀请码已经使用！", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    /**
     * Handles InvitationChanged by adding one to the send count of the row at itemSendPosition and
     * refreshing the list. Example: "2" becomes "3", so that row greys out and its button changes
     * to the no-more image.
     */
    private BroadcastReceiver InvitationReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared as well as filtered, so only InvitationChanged intents change
            // any state.
            if (intent.getAction().equals(InvitationChanged)) {
                int sendCount = Integer.valueOf(invitelist.get(itemSendPosition).getSendCount()) + 1;
                isBroadcastSig = true;
                // The count is written back as a string because getInviteListData and
                // setViewProperty parse it from the row on every bind.
                invitelist.get(itemSendPosition).setSendCount("" + sendCount);
                getInviteListData();
                adapter.notifyDataSetChanged();
            }
        }
    };

}
