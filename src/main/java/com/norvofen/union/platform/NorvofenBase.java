/*
 * Adapts the game's platform calls to the Baidu game SDK (BDGameSDK). _Init registers the
 * account-switch and session-expiry listeners and then reports init success. _PlatformLogin and
 * the switch listener store the SDK's uid and access token and pass them on as login params.
 * _PlatformPay builds a PayOrderInfo from the current order and maps the SDK's pay result codes to
 * paySuccess, payFail or payCancel. The fields mAppId, mUid and mAccessToken are shared across
 * these steps; mAppId is set only in _Init, so it stays null in login params and pay data until
 * _Init runs.
 */
package com.norvofen.union.platform;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.fxlib.util.FAToast;
import com.norvofen.union.util.PropertyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 平台适配模板，游戏直接调用的接口都写在这里
 *
 */
public class NorvofenBase extends BaseFunction {
	/**
	 * Static, so it lives for the whole process: the announcement is requested only on the first
	 * _Init, even if _Init runs again or a new instance is created.
	 */
	private static boolean isFirstCall = true;
	
	//保存用户信息
	private String mUid;
	/**
	 * Read from config key "baidu_appid" (default empty) and used both as the AppID login param
	 * and as the first half of the pay pass-through string.
	 */
	private String mAppId;
	/**
	 * mUid and mAccessToken are replaced after each successful login or account switch, and read
	 * when building login params and orders.
	 */
	private String mAccessToken;
	
	@Override
	public void onStart() {
		
	}

	@Override
	public void onRestart() {
		
	}

	@Override
	public void onNewIntent(Intent intent) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
	
	/**
	 * 调用初始化
	 */
	@Override
	public void _Init() {
		mAppId = PropertyUtil.getConfig(getAppContext(), "baidu_appid", "");
		if(isFirstCall){
	        //调用公告接口，展示公告
	        BDGameSDK.getAnnouncementInfo(getActivity());
	        isFirstCall = false;
	        Tools.showText("调用公告:BDGameSDK.getAnnouncementInfo");
		}
        //设置切换账号回调
        BDGameSDK.setSuspendWindowChangeAccountListener(getActivity(), new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // For code 0 the game is told to switch accounts at once, and the new uid and
                // token are read 3500 ms later on the main thread, so the switch notice comes
                // before the login success.
                switch (resultCode) {
                    case 0: //登录成功
                        //延迟获取新账号的uid和accessToken并上报登录成功，同时通知游戏切换账号
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                			
                            @Override
                            public void run() {
                            	mUid = BDGameSDK.getLoginUid();
                                mAccessToken = BDGameSDK.getLoginAccessToken();
                                addLoginParam();
                                Platform_loginSuccess();
                            }
                        }, 3500);
                        platformSwitchAccount();
                        break;

                    // Cancelling in the login box does not switch accounts; any other code does.
                    case -20: //用户取消登录
                    	//在登录框取消，不需要作任何处理
                        break;

                    default:
                        //其余情况，用户切换账号，游戏应该切换账号，重新登录
                        platformSwitchAccount();
                        break;
                }
            }
        });
        
        //设置session失效回调，游戏应切换账号，重走登录流程
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // Only code 0 means the session expired; the game is then told to switch with the
                // reason "登陆过期".
                if (resultCode == 0) {
                    //当session失效，该回调会被调用，游戏应该切换账号
                	platformAccountSwitch("登陆过期");
                }
            }
        });
 
         // Init success is reported as soon as the listeners are registered; it does not wait for
         // any SDK callback.
         initSuccess();
	}

	/**
	 * 调用登录
	 */
	@Override
	public void _PlatformLogin() {
		 // Result codes: 0 stores credentials, sends login params and shows the float view; -20
		 // reports cancel; any other code reports failure.
		 BDGameSDK.login(getActivity(), new IResponse<Void>() {
			 @Override
			 public void onResponse(int resultCode, String resultDesc, Void extraData) {
				 switch (resultCode) {
          case 0: //登录成功
        	  mUid = BDGameSDK.getLoginUid();
              mAccessToken = BDGameSDK.getLoginAccessToken();

            addLoginParam();
            Platform_loginSuccess();

              BDGameSDK.showFloatView(activity);
              break;

				case -20: //登录取消
	        	  platform_loginCancel();
	        	  break;
				default:
				 Platform_loginFail();
				 break;
				 }
			 }
         });
	}

	/**
	 * Sends version "2" plus AppID, UID and AccessToken; it must run after mUid and mAccessToken
	 * are set, or null values are sent.
	 */
	public void addLoginParam(){
		AddLoginParams("version","2");
		AddLoginParams("AppID",mAppId);
		AddLoginParams("UID",mUid);
         AddLoginParams("AccessToken",mAccessToken);
	}
	
	/**注销*/
	@Override
	public void _LoginOut() {
        BDGameSDK.logout();
	}

	/**切换账号*/
	@Override
	public void _SwitchAccount() {
        // Logout comes first, so the next login opens a fresh login flow.
        BDGameSDK.logout();
        login();	
	}
	   
	/**
	 * 添加订单数据
	 */
	@Override
	public void _AddLtOrderParams() {
        // Uses the same ProductName and MoneyAmount keys as buildOrderInfo, so the order params
        // match what is sent to the SDK.
        String ProductName = getNorvofenInfo().get("ProductName");
        String totalAmount = getNorvofenInfo().get("MoneyAmount");
        
        // 设置透传参数
        String cpPrivateInfo = mAppId + "," + LtOrderId;// appId+","+订单号

        AddLtOrderParams("uid",mUid);
        AddLtOrderParams("productName", ProductName);
        AddLtOrderParams("totalPriceCent", totalAmount);
        AddLtOrderParams("extInfo", cpPrivateInfo);
	}
	
	   /**
     * 构造订单信息：PayOrderInfo
     */
    private PayOrderInfo buildOrderInfo() {
        String cooperatorOrderSerial = LtOrderId;// 要支付的订单号
        String productName = getNorvofenInfo().get("ProductName");
        String totalAmount = getNorvofenInfo().get("MoneyAmount");// 金额，单位为分
        // Integer.parseInt throws if LtGoldRate is null or not numeric. The ratio is game coins
        // per 1 yuan.
        int ratio = Integer.parseInt(LtGoldRate);// 1元兑换的游戏币数量
        

        // 设置透传参数
        String cpPrivateInfo = mAppId + "," + LtOrderId;// appId+","+订单号

        PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.setCooperatorOrderSerial(cooperatorOrderSerial);
        payOrderInfo.setProductName(productName);
        // MoneyAmount is in cents, so "600" gives 600 cents, which is 6 yuan. In debug mode the
        // price is forced to 10 cents whatever the order says.
        long price=Long.parseLong(totalAmount);
        if(isDebug())
        {
        	price=10;
        }
        	
        payOrderInfo.setTotalPriceCent(price);
        payOrderInfo.setRatio(ratio);
        payOrderInfo.setExtInfo(cpPrivateInfo);
        payOrderInfo.setCpUid(mUid);

        return payOrderInfo;
    }
	
	/**
	 * 发起充值 
	 */
	@Override
	public void _PlatformPay() {
		 PayOrderInfo payOrderInfo = buildOrderInfo();
	        // buildOrderInfo either returns a new object or throws on a parse error.
	        if (payOrderInfo != null) {
	        	Log.d("NorvofenAdapter", "BDGameSDK pay start ");
	            BDGameSDK.pay(getActivity(), payOrderInfo, null, new IResponse<PayOrderInfo>() {

	                @Override
	                public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
	                          	
	                    //支付结果回調
	                	 FAToast.show(getActivity(), resultDesc);
	                    // Every code first shows resultDesc as a toast. Code -32 means the result
	                    // is unknown, so none of the pay callbacks fire; codes not listed only get
	                    // the toast.
	                    switch (resultCode) {
	                        case 0: //支付成功        	
	                        	paySuccess();
	                            break;

	                        case -32: //支付进行中
	                            Tools.showText("支付进行中(订单已经提交，支付结果未知)");
	                            break;

	                        case -31: //支付失败
	                        	payFail();
	                            Tools.showText("支付失败, resultCode:"+resultCode+", resultDesc:"+resultDesc);
	                            break;

	                        case -30:
	                            //用户主动取消
	                        	payCancel();
	                            break;
	                    }
	                }
	            });
	        }
	}

	/**游戏结束*/
	@Override
	public void _Quit() {
		// Runs only after the user confirms exit, in this order: onDestroy, quitSuccess, then
		// finish the activity.
		BDGameSDK.gameExit(getActivity(), new OnGameExitListener() {
            @Override
            public void onGameExit() {
            	onDestroy();
            	quitSuccess();
            	getActivity().finish();
            }
        });
	}
	
	/**显示工具栏*/
	@Override
	public void _ShowToolbar() {
		
	}
	
	/**隐藏工具条*/
	@Override
	public void _HideToolbar() {
	}
		

	/**上传用户信息*/
	@Override
	public void _UploadUserInfo() {
		
	}

	/**暂停*/
	@Override
	public void _OnPause() {
		// Forwards the pause to the SDK using the activity field.
		BDGameSDK.onPause(activity);
	}
	
	/**恢复*/
	@Override
	public void _OnResume() {
		BDGameSDK.onResume(activity);
	}
	
	/**停止*/
	@Override
	public void _OnStop() {
		// Hides the toolbar on stop; _HideToolbar has no body at present.
		_HideToolbar();
	}
	
	/**销毁*/
	@Override
	public void _OnDestroy() {
		
	}
	
	/**
	 * 接口调用示例，不需要参数,仅供理解流程使用。
	 */
	@Override
	public void _UploadExample() {
		// Fixed sample role data passed to setCommon to show the upload map format.
		Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("LtInstantId", "8001");
        mapData.put("RoleName", "角色名称");
        mapData.put("RoleLevel", "1");
        setCommon(mapData);
	}
	
}
