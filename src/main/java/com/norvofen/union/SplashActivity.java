/*
 * Launch screen that optionally checks device memory, shows a configured logo for a set time, and
 * then hands over to the next Activity. When the mobile_memory config is "true",
 * NorvofenUnity.sendBasicParams runs first. On low memory, no logo or hand-off happens, and the
 * screen is left to its exit dialog. startLogo either calls endLogo at once or posts showLogo and
 * endLogo to the main looper. endLogo then starts the splash intent action inside this package and
 * passes on the launch extras.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvofen.union.util.PropertyUtil;

public class SplashActivity extends Activity{
	private static final String TAG = ClassLoader.class.getName();
	public static boolean isShowExitPage = false;
    public static Activity Instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static reference that endLogo reads to copy this launch Intent's extras.
		Instance = this;
		// Must come before any content view is added; requestWindowFeature throws once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String mobile_memory_value = PropertyUtil.getConfig(SplashActivity.this, "mobile_memory", "false").trim(); // 默认不显示
		// Any value other than exactly "true" after trimming skips the memory check.
		if ("true".equals(mobile_memory_value)) {
			boolean isLowMemory = NorvofenUnity.sendBasicParams(SplashActivity.this);
			if (!isLowMemory) {
				startLogo(this, logoCallback);
			}
		} else {
			startLogo(this, logoCallback);
		}
	}
	
	private LogoCallBack logoCallback = new LogoCallBack() {
		@Override
		public void showLogo(int logoImg, int logoBgcolor) {
			ImageView logo = new ImageView(SplashActivity.this);
			logo.setImageResource(logoImg);
			logo.setClickable(true);
			logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			RelativeLayout layout = new RelativeLayout(SplashActivity.this);
			layout.setBackgroundColor(logoBgcolor);


			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(logo, layoutParams);

			addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		}

		@Override
		public void endLogo() {
		    // While a low-memory warning is pending, the splash stays up under the dialog instead
		    // of moving on.
		    if (!SplashActivity.isShowExitPage) {
    		        Intent intent = new Intent();
    		        intent.setAction("joymeng.intent.action.SPLASH");
    		        // setPackage limits the action to this app, so another app declaring the same
    		        // action cannot be chosen.
    		        intent.setPackage(getPackageName());
    		        Bundle extras = SplashActivity.Instance.getIntent().getExtras();
    		        if(extras == null) {
    		            Log.i("extras=", "extras is null");
    		        } else {
    		            Log.i("extras=", ""+extras);
    		        }
    		        if (extras != null) {
    		        	intent.putExtras(extras);
    		        }
    		        startActivity(intent);
    		        // Finishing removes the splash, so pressing Back on the next screen does not
    		        // return here.
    		        finish();
		    }
		    
		}
	};

	public void startLogo(final Activity activity, final LogoCallBack callback) {

		String name = PropertyUtil.getConfig(activity, "platform_logo_img", "");
		String bgcolor = PropertyUtil.getConfig(activity, "platform_logo_bgcolor", "#ffffffff");
		String showtime = PropertyUtil.getConfig(activity, "platform_logo_showtime", "3000");


		// An empty image name (the default), any empty value, or a colour without a leading #
		// skips the logo.
		if ("".equals(name) || "".equals(bgcolor) || "".equals(showtime) || !bgcolor.startsWith("#")) {

			Log.d(TAG, "无需展示Logo");
			callback.endLogo();
			return;
		}

		try {
			Log.i(TAG, "Enter");
			// Strips one image extension so the name matches a drawable resource name, e.g.
			// "logo.png" becomes "logo".
			name = name.replaceFirst("(\\.png|\\.jpg|\\.bmp|\\.gif)$", ""); //移除末尾的文件后缀
			Log.i(TAG, "name = " + name);
			final int logoImg = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
			Log.i(TAG, "logoImg = " + logoImg);

			bgcolor = bgcolor.substring(1);
			Log.i(TAG, "bgcolor = " + bgcolor);
			// Parsed as a long because 8 hex digits can exceed int: "ffffffff" gives 4294967295,
			// which casts to -1, opaque white; six digits such as "ff0000" give alpha 0, a
			// transparent colour.
			final int logoBgcolor = (int) Long.parseLong(bgcolor, 16);

			Log.i(TAG, "logoBgcolor = " + logoBgcolor);
			final int logoShowtime = Integer.parseInt(showtime);
			Log.i(TAG, "logoShowtime = " + logoShowtime);

			// getIdentifier gives 0 for an unknown name, and a zero or negative time is rejected;
			// both cases end in the endLogo call below.
			if (logoImg > 0 && logoShowtime > 0) {
				// Even the zero-delay post runs only after onCreate returns, since onCreate itself
				// runs on this looper; endLogo follows showtime milliseconds later.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "展示Logo封面");
						callback.showLogo(logoImg, logoBgcolor);
					}
				}, 0L);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "关闭Logo封面");
						callback.endLogo();
					}
				}, logoShowtime);
				return;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
		Log.d(TAG, "无需展示Logo");
		callback.endLogo();
	}

}
