/*
 * Keeps one shared billing state for the SDK: the listener, the app id, an 8-character channel id,
 * the launch context and a config that is filled in outside this class. Call init first. It stores
 * these values, then either starts a ConfigLoader thread or reports completion through
 * onCompleteInit. Order then checks that state, looks up the pricing point in the config and
 * starts DialogActivity with a BillingData extra. The progress dialog helpers share one dialog
 * instance.
 */
package cn.evnefen.dmbillsdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class Billing {
    private Billing(){}
    BillingListener listener;
    String appId;
    private String channelId;
    Context context;
    BillingConfig config = null;

    private ProgressDialog progressDialog = null;

    /**
     * Same as the three-argument form, except that no OrderNumber extra is put on the intent.
     */
    public void Order(Context context, String pointId){
        Order(context, pointId,null);
    }
    public void Order(Context context,String pointId,String cpOrderNumber){
        // The context is stored before any check, so it is replaced even when the order is
        // rejected.
        this.context = context;
        // Each rejection below reports to the listener only when one is set; with no listener,
        // Order simply returns and starts nothing.
        if(appId == null || channelId == null){
            if(listener != null){
                listener.onError("未实例初始化,AppID或者ChannelId为空!");
            }
            return;
        }
        if(config == null){
            if(listener != null){
                listener.onError("没有初始化或者初始化失败!");
            }
            return;
        }
        if(!config.getParams().containsKey(pointId)){
            if(listener != null){
                listener.onError("未找到该计费点信息!");
            }
            return;
        }
        PricingPoint point = config.getParams().get(pointId);
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("BillingData", new BillingData(config.getAppId(),channelId,config.getServiceId(),config.getProductId(),config.getPayUrl(),point));
        if (cpOrderNumber!=null){
            intent.putExtra("OrderNumber",cpOrderNumber);
        }
        context.startActivity(intent);
    }

    private static Billing instance = null;

    /**
     * Lazily creates the single instance, and the lock stops two threads from both building it on
     * first use.
     */
    public static Billing getInstance(){
        if(instance == null){
            synchronized (Billing.class){
                if(instance == null){
                    instance = new Billing();
                }
            }
        }
        return instance;
    }

    /**
     * The dialog is reused while it exists, so this context is used only when a new dialog has to
     * be built.
     */
    public void ShowProgressDialog(Context context){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage("短信发送中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    public void dismissProgressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
            // Setting the field to null makes the next ShowProgressDialog build a fresh dialog
            // with whatever context it is given.
            progressDialog = null;
        }
    }

    public BillingListener getmListener(){
        return listener;
    }
    /**
     * This is built when the singleton is constructed, so it binds to the Looper of the thread
     * that first calls getInstance; that thread must have a Looper.
     */
    Handler handler = new Handler(new InitCallback(this));

    public void init(String appId, String channelId, Context context, BillingListener listener){
        this.listener = listener;
        this.appId = appId;
        // An empty or null channel id becomes eight zeros.
        if(channelId == null || channelId.equals("")){
            this.channelId = "00000000";
        }else{
            if(channelId.length() > 8){
                if(this.listener != null){
                    this.listener.onError("渠道号太长!");
                }
                // appId and listener are already stored, but channelId keeps its previous value.
                return;
            }
            // left-pad the channel id with zeros to 8 characters
            StringBuffer buffer = new StringBuffer(channelId);
            // For example, "123" gets the first 5 characters of the zero string inserted at the
            // front and becomes "00000123", while an 8-character id gets nothing inserted.
            buffer.insert(0,"00000000",0,8-channelId.length());
            this.channelId = buffer.toString();
        }
        this.context = context;
        // Config is reloaded when the storage file is missing or nothing is loaded yet, and in
        // that case onCompleteInit is not called here.
        if(!FileUtil.fileExists(FileUtil.storagePath) || config == null){
            new Thread(new ConfigLoader(this)).start();
            return;
        }
        if(this.listener != null){
            this.listener.onCompleteInit();
        }
    }

    public boolean isProgressDialogShowing(){
        if (progressDialog != null) {
            return progressDialog.isShowing();
        }
        return false;
    }
}
