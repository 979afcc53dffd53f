/*
 * Shows a full-screen update screen that the back key does not close, and hands it to
 * VersionUpdateManager to run the version check. The layout and its title, content, version and
 * progress views are looked up by resource name. They are then stored in public fields and, with
 * the static mInstance and mContext, stay reachable by the update code.
 */
package com.solrolin.hjlmzbz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrolin.update.ApkInfo;
import com.solrolin.update.UpdateUtils;
import com.solrolin.update.VersionUpdateManager;

public class UpdateActivity extends Activity{

    public static Context mContext;
    public static UpdateActivity mInstance = null;
    
    public TextView    updateMsgTitle;     // 更新信息标题
    public TextView    updateMsgContent; //更新内容
    public TextView    updateVersionText;  //版本
    public ProgressBar     updateProgressBar;  // 下载进度条
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {    

        super.onCreate(savedInstanceState);
        // Window features and flags are set before setContentView, which Android requires for
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        mInstance = this;
        mContext = this;

        ApkInfo.initialize(this);
        try
        {

            // Layout and view ids are resolved by name at run time; if a lookup fails, the
            // exception is caught and the update is not started.
            int update_viewId = UpdateUtils.getLayoutId("updateview");
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View updateView = inflater.inflate(update_viewId, null);
            setContentView(updateView);
           
            //获得更新信息标题
            int updateMsgTitleId = UpdateUtils.getResId("updateMsgTitle");
            updateMsgTitle = updateView.findViewById(updateMsgTitleId);
         
            //获得更新内容
            int updateMsgContentId = UpdateUtils.getResId("updateMsgContent");
            updateMsgContent = updateView.findViewById(updateMsgContentId);
        
            //获得版本号
            int updateVersionTextId = UpdateUtils.getResId("updateVersionText");
            updateVersionText = updateView.findViewById(updateVersionTextId);

            //下载进度条
            int UpdateprogressBarId = UpdateUtils.getResId("UpdateprogressBar");
            updateProgressBar = updateView.findViewById(UpdateprogressBarId);
            
            
            // run() is called directly, so the update manager is reset, set up with this activity
            // and started on the UI thread before onCreate returns.
            new Runnable() {
                @Override
                public void run() {
                    VersionUpdateManager.pureInstance();
                    VersionUpdateManager versionUpadte = VersionUpdateManager.getInstance();
                    versionUpadte.initialize( UpdateActivity.this  );
                    versionUpadte.Run();
                }
            }.run();
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onBackPressed() {
        // Leaves out the call to super, so the back key does not close the update screen.
        return;
    };
    
    
}
