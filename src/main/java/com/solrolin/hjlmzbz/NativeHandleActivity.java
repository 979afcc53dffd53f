/*
 * Hosts the game's main screen and serves as the Java side that the game calls into, relaying
 * permission results back to it through UnitySendMessage. At creation it sets up ApkInfo and reads
 * config.cfg, taking the copy in ApkInfo.dataPath over the bundled asset, to decide whether to
 * start the SDK. Its public methods cover permission requests, device and phone info, asset
 * loading, URL and settings launches, and restart, APK install and exit. The static instance is
 * set in onCreate and is read by requestPermissions, InstallApk and getJniCallPath, so these need
 * onCreate to have run first.
 */
package com.solrolin.hjlmzbz;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.solrolin.uniqueId.DeviceInfo;
import com.solrolin.uniqueId.NoticeServer;
import com.solrolin.update.ApkInfo;
import com.solrolin.update.UpdateUtils;
import com.solrolin.update.VersionUpdateManager;
import com.solrolin.utils.ToolsUtils;
import com.norvofen.union.GameMainActivity;
import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenUnity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

public class NativeHandleActivity extends GameMainActivity
{
	/**
	 * Target object and method names for UnitySendMessage in onRequestPermissionsResult; the game
	 * side must have an object and methods with exactly these names.
	 */
	public   static final String  	PERMISSION_FUNC_GET_ALL 				= "PermissionOnAllOk" ;
	public   static final String  	PERMISSION_FUNC_DENIED 				= "PermissionOnDenied" ;
	public   static final String   	PERMISSION_OBJECT 						= "permissionObject";
	public   static final int 		XXPERMISSIONCODE 						=  0;
	
    /**
     * Set at the start of onCreate and read by static and instance methods that need the running
     * activity; stays null until then.
     */
    public static 	NativeHandleActivity	instance					= null;
    /**
     * Starts true, and InitConfig overwrites it before onCreate reads it; if config.cfg cannot be
     * read, the exception is caught and the value stays true.
     */
    public          boolean                 sdkInit                     = true;
    public static   String                  UUid                        = "-1";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("debug", "##########################onCreate");
		instance = this;
	
		// Runs before super.onCreate, so ApkInfo fields such as dataPath and apk_package are
		// filled before anything in the parent class or InitConfig reads them.
		ApkInfo.initialize(this);
		super.onCreate(savedInstanceState);
		
		
		// InitConfig must come first because it sets the sdkInit flag that decides whether InitSDK
		// runs.
		InitConfig();
		if(sdkInit)
	    	InitSDK();
	}
	
	

	

	// 请求权限有关
	
	public void requestPermissions()
	{
		// Uses the static instance, so it needs onCreate to have run; every answer comes back to
		// onRequestPermissionsResult under request code 0.
		ToolsUtils.requstePermissions(NativeHandleActivity.XXPERMISSIONCODE,instance,new String[]{
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.INTERNET", "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"});		
	}
	
	
    public String               getAppName()
    {
        return ApkInfo.apk_appname;
    }

	


 
    
	public boolean              isExternalStorageWriteable()
	{
	    return ToolsUtils.isExternalStorageWriteable();
	}
	public void                 write2ExternalStorage( String strText )
	{
	    ToolsUtils.write2ExternalStorage( strText );
	}

	public String getUserAccount(){
		
		return ToolsUtils.getUserAccount();
	}
	
	
	public void                 InitSDK()
	{
		
        NorvofenUnity.init(this,true,false,"AndroidCallBack");

    
	}
		
	
	public void                 InitPush()
	{		
		try
        {      
            
		/* 读取百度推送资源文件*/
        Properties propers = new Properties();
        InputStream in = null;
        // A file in the data path takes precedence over the one bundled in assets, so the key can
        // be replaced without rebuilding; any failure while reading is caught below and push is
        // not started.
        File   file = new File(ApkInfo.dataPath+"/"+"baidpush.txt");
        if(file.exists()){
            in = new FileInputStream(file);
        }
        else{
            in = UpdateUtils.getAssetsFileStream(this, "baidpush.txt");
        }
        propers.load(in);
        in.close();
     
        // getProperty returns null when the file has no "key" entry, and that null is what gets
        // passed on to PushManager.startWork.
        String baidukey = propers.getProperty("key");
        
        Log.d("debug", "baidukey"+baidukey);
		/* 初始化百度推送API Key */
		PushManager.startWork(getApplicationContext(), 0, baidukey);
		    }
		    catch(Exception ex)
		    {
		            ex.printStackTrace();
		    }
	}
	
	public void                 InitConfig()
	{
		try
        {   
        
            
		/* 读取配置资源文件*/
        Properties propers = new Properties();
        InputStream in = null;
        // Same lookup order as InitPush: the data-path copy first, then the asset copy.
        File   file = new File(ApkInfo.dataPath+"/"+"config.cfg");
        if(file.exists()){
             in = new FileInputStream(file);
        }
        else{
             in = UpdateUtils.getAssetsFileStream(this, "config.cfg");
        }
        propers.load(in);
        in.close();
     
        String index = propers.getProperty("sdkInit");
        
      
        // Only the exact text "true" turns the SDK on; "sdkInit=TRUE", "sdkInit=false" or a
        // missing key all give false.
        if(index!=null&&index.equals("true")){
            sdkInit = true;
        }
        else{
            sdkInit = false;
        }
        Log.d("debug", "sdkInit"+sdkInit);
		    }
		    catch(Exception ex)
		    {
		            ex.printStackTrace();
		    }
	}
	
	public void showPermissionSetting(){
	    Uri packageURI = Uri.parse("package:" + ApkInfo.apk_package);
	    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
	    startActivity(intent);
	}
	
	private AlertDialog mPermissionDialog;
	
	private void showPermissionDialog() {
        // Built once on first use and then reused, so later calls only show it again; both buttons
        // dismiss it, and the positive one also opens this app's system settings page.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(mPermissionDialog != null) {
                                mPermissionDialog.dismiss();
                            }
                            
                            Uri packageURI = Uri.parse("package:" + ApkInfo.apk_package);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消",new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(mPermissionDialog != null) {
                                mPermissionDialog.dismiss();
                            }
                        }
                    }).create();
        }
    
        mPermissionDialog.show();
    }
	
    @Override   
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {   
        
      
       ArrayList<String>      againRequestPermission = new ArrayList<String>()  ;
      boolean        havePermissionDenied          =false;           
                 
        // The only case has no break and falls into default, which just breaks, so any other
        // request code skips the loop and leaves both lists empty.
        switch(requestCode){
        case XXPERMISSIONCODE:
       for(int i = 0; i < permissions.length; i++){  
          
           
           // Each result is sorted three ways: granted is only logged; refused but still askable
           // is queued for a new request; refused without rationale is reported to the game at
           // once.
           if(grantResults[i]==PackageManager.PERMISSION_GRANTED){
                Log.e("debug", "requestPermissions success"+permissions[i]);
            }
            else if(ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[i])){
                 // Checked before adding so a permission that appears twice in one answer is
                 // queued only once.
                 if(againRequestPermission.contains(permissions[i])==false){ 
                     againRequestPermission.add(permissions[i]);                 
                            
                 }
                 
                 Log.e("debug", "requestPermissions again"+permissions[i]);
            } 
            else{           
                // Reports each permission that can no longer be asked for; for example, two such
                // permissions give two PermissionOnDenied calls, each carrying one permission
                // name.
                UnityPlayer.UnitySendMessage(PERMISSION_OBJECT,PERMISSION_FUNC_DENIED,permissions[i]);
                
                havePermissionDenied=true;
                Log.e("debug", "requestPermissions failed"+permissions[i]);
            }    
         }
                 
       default:
       break;
        }
                
       // Denied permissions are asked again only when none was denied for good. The new request
       // returns to this method with the same code. All is ok only for an answered request of ours.
       if(againRequestPermission.size()>0&&havePermissionDenied==false){
           ToolsUtils.requstePermissions(NativeHandleActivity.XXPERMISSIONCODE,this,ToolsUtils.toStrArray(againRequestPermission));
       }
       else if(requestCode==XXPERMISSIONCODE&&permissions.length>0&&againRequestPermission.size()==0&&havePermissionDenied==false){
           UnityPlayer.UnitySendMessage(PERMISSION_OBJECT,PERMISSION_FUNC_GET_ALL,"0");         
       }
         
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
	
	@Override
	protected void onDestroy(){
		Log.e("debug", "##########################onDestroy");
		
		super.onDestroy();
		// The SDK is torn down after the parent's onDestroy, and the process is then killed so no
		// state remains for the next launch.
		Norvofen.getInstance().destroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	// 聊天头像设置
	public void                 SettingAvaterFormMobile( String strObjectName, String strFuncName, String strFileName )
	{
	    // All three strings must be non-null; they are passed to UserAvatarActivity as extras
	    // keyed by the enum constant names, and otherwise each value is only logged.
	    if( strFileName != null && strObjectName != null && strFuncName != null ) 
	    {
	        Intent intent = new Intent(this, UserAvatarActivity.class);
	        intent.putExtra( CommonUtil.ENUM_PARAM.eParam_ObjectName.toString(),  strObjectName );
	        intent.putExtra( CommonUtil.ENUM_PARAM.eParam_FuncName.toString(),    strFuncName );
	        intent.putExtra( CommonUtil.ENUM_PARAM.eParam_FileName.toString(),    strFileName );
	        startActivity(intent);
	    }
	    else
	    {
	        CommonUtil.Log( "at func [SettingAvaterFormMobile],some string is null!" );
            CommonUtil.Log( "strObjectName = " + strObjectName );
            CommonUtil.Log( "strFuncName = " + strFuncName );
            CommonUtil.Log( "strFileName = " + strFileName );
	    }
	}
	
	
	//重新启动
	
	public void RestartApp(){
	    
	    
	    
	    // Copies the intent that started this activity, so the relaunch opens the same screen with
	    // the same extras.
	    Intent mStartActivity = new Intent(getIntent());
	    int mPendingIntentId = 123456;
	    // FLAG_CANCEL_CURRENT replaces any pending intent left with the same id from an earlier
	    // call, so only one relaunch is scheduled.
	    PendingIntent mPendingIntent = PendingIntent.getActivity(getBaseContext(), mPendingIntentId, mStartActivity,
	            PendingIntent.FLAG_CANCEL_CURRENT);
	    AlarmManager mgr = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
	    // The alarm fires 100 ms after wall-clock now; it must be set before System.exit, because
	    // nothing runs after that call.
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
	    System.exit(0);
	}
	
	
	
	//安装APK
	
	public void InstallApk(String path){
	    
	    // Asks the system to open the file at path as an APK package, then finishes this activity
	    // through the static instance.
	    Intent intent = new Intent(Intent.ACTION_VIEW);      
	    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");      
	    instance.startActivity(intent);   
	    instance.finish();
	}
	
	
	public void sendDeviceInfo2Server(final String url,final String  adjustId,final String recordKey) {
        Runnable collectMobieInfoTask = new Runnable() {
            @Override
            public void run() {
                NoticeServer.sendDeviceInfo2Server(NativeHandleActivity.this,url,adjustId,recordKey);
            }
        };
        // Every call starts a new thread, so the server call does not block the caller, and
        // results or errors stay inside NoticeServer.
        new Thread(collectMobieInfoTask).start();
    }
	public String           getDeviceInfo()
	{
	    // On any exception the method returns the four-character string "null" rather than a null
	    // reference.
	    String deviceInfo = "null";
	    try{
	        DeviceInfo info = new DeviceInfo(this, null);
	        deviceInfo = info.getDeviceInfoMap().toString();
	      
	      
	    }
	    catch(Exception e){
	    }

	    return deviceInfo;
	    
	    
	    
	}
	
	public void Exit()
	{
	    finish();
	    System.exit(0);
	}
	
	public  String               getPhoneInfo(){
        // Builds a query-string fragment in which each pair starts with "&", for example
        // "&osVersion=..&phoneModel=..". If one step throws, the pairs added before it are still
        // returned.
        String phoneInfo = "";
        try{
		phoneInfo  += "&osVersion="+android.os.Build.VERSION.RELEASE;
		phoneInfo  += "&phoneModel="+android.os.Build.MODEL;
		phoneInfo  +="&deviceMode="+ android.os.Build.DEVICE;
		phoneInfo  +="&memory="+ToolsUtils.getTotalMemory();
		phoneInfo  +="&screenSize="+ToolsUtils.getScreenSize();		
		phoneInfo  +="&netState="+ToolsUtils.getNetStauts();	
		phoneInfo  +="&country="+Locale.getDefault().getCountry();		
		phoneInfo  +="&language="+Locale.getDefault().getLanguage();
        }
        catch(Exception ex){
        	Log.e("debug",ex.toString());
        }
		
		return phoneInfo;
   }
   
   public String  getPersistentDataPath(){
     
       return ApkInfo.dataPath;
   }
   
   public  int     GetJavaCodeVersion()
   {
       return 17;
   }
   
   public String   getTotalMemory(){
       return ToolsUtils.getTotalMemory();
   }
   
   public  String  getCountry(){
	   return ApkInfo.country;
   }
   
   public  String  getUUid()
	{
		// Compares references: the field starts as the literal "-1", so the first call copies
		// ApkInfo.UUid into the cache, and later calls return the cached value once it is a
		// different string.
		if(UUid == "-1"){
			UUid = ApkInfo.UUid;
			return ApkInfo.UUid;
		}
		else{
			Log.d("debug", "#####"+UUid+"####");
			return UUid;
		}
		
	}
   
   public int getConfigIndex()
   {
       return VersionUpdateManager.getConfigIndex();
   }
   
   public void jumpUrl(String url){
       // An empty url is ignored; url must not be null, since equals is called on it.
       if(!url.equals("")){
           Uri uri = Uri.parse(url);  
           Intent intent = new Intent(Intent.ACTION_VIEW, uri);
           startActivity(intent);
       }
       
   }
   
   public void netWorkSetting(){
       
       Intent intent = null;
       // On API levels above 10 the standard wireless-settings action is used; older devices start
       // the settings component directly by class name.
       if (android.os.Build.VERSION.SDK_INT > 10) {
           intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
       } else {
           intent =  new Intent();
           ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
           intent.setComponent(component);
           intent.setAction("android.intent.action.VIEW");
       }
       startActivity(intent);
       
   }
   
   


    public boolean  isExistInAssets( String fileName ) 
    {
	   return ToolsUtils.isExistInAssets( this, fileName );
    }
    
    public byte[]   loadAssetsData       ( String filename )
    {
        return ToolsUtils.loadAssetsData( this, filename );
    }
	
    public String   loadAssetsText(String filename)
    {
        return ToolsUtils.loadAssetsText( this, filename );
    }
    
    // 调用的这些函数
    
    public static String    getJniCallPath()
    {
        // C# 调用 Java 要找到这个路径
        // 包路径路径命修改了 一定要改这个函数
        
        String path = instance.getPackageName();
        // Uses the application id from getPackageName. For example, "com.solrolin.hjlmzbz" becomes
        // "com/solrolin/hjlmzbz/NativeHandleActivity". It is only correct while that id matches this
        // class's Java package.
        path = path.replace( '.', '/' );
        path = path + "/NativeHandleActivity";
        return  path;
    }
    
    
    public static String    getDllLibPath()
    {
        // The result ends with a slash, for example "<dataPath>/AssemblyDll/", so callers can
        // append file names directly.
        String extDir = ApkInfo.dataPath;
        extDir = extDir + "/AssemblyDll/";
        Log.d("debug",extDir);
        return  extDir;
    }


    
}
