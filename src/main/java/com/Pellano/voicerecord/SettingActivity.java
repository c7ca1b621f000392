/*
 * Builds the recorder's settings screen, where each row either opens a store page or another
 * screen, or edits recording preferences stored through SoundRecorderPreferenceActivity. onCreate
 * sets up the custom title bar, loads the quality labels, wires the rows in initView and starts
 * the ads in callAds. The file-type and quality dialogs write a preference and then call
 * updateView, which reads all three preferences back into the summary texts. The more-apps, about
 * and rate rows share one interstitial: if it is loaded, it is shown and adsType records the
 * pending action, which runs when the ad closes; otherwise the action runs at once.
 */
package com.Pellano.voicerecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SettingActivity extends Activity {
	private LinearLayout mLayoutCallRecoder;
	private LinearLayout mLayoutMusicPlayer;
	private LinearLayout mLayoutMoreApps;
	private LinearLayout mLayoutRemoveAds;
	private LinearLayout mLayoutRateStar;
	private LinearLayout mLayoutAbout;
	private LinearLayout mLayoutPolicy;
	private LinearLayout mLayoutFileType;
	private TextView mTvFileType;
	private LinearLayout mLayoutRecordQuality;
	private TextView mTvQuality;
	private TextView mTvSavePath;
	private LinearLayout mLayoutShowNotification;
	private ToggleButton mToggleShowNotiftication;
	
	private Context context;
	private InterstitialAd interstitialAd;
	/**
	 * Pending action behind the interstitial: 0 means none, otherwise one of the codes below,
	 * compared in onAdClosed.
	 */
	private int adsType = 0;
	private int adsNewApps = 1;
	private int adsAbout = 2;
	private int adsRateApp = 3;
	private int adsQA = 4;
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The custom title feature must be requested before setContentView, and its layout can
    	// only be set afterwards, so these three calls keep this order.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	setContentView(R.layout.activity_setting);
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_setting_activity);
    	context = this;
    	// The title-bar gift icon opens more apps at once, without going through the interstitial.
    	ImageView imgMoreApp = (ImageView) findViewById(R.id.img_bar_gift);
    	imgMoreApp.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            onMoreAppsClick();
          }
        });
    	// Must be loaded before initView, because updateView indexes this array.
    	arrQuality = getResources().getStringArray(R.array.prefEntries_quality) ;
    	initView();
    	callAds();
    }

    private void initView(){
    	mLayoutCallRecoder = (LinearLayout) findViewById(R.id.layout_call_recorder);
    	mLayoutMusicPlayer = (LinearLayout) findViewById(R.id.layout_music_player);
    	mLayoutMoreApps =  (LinearLayout) findViewById(R.id.layout_more_app);
    	mLayoutRemoveAds =  (LinearLayout) findViewById(R.id.layout_remove_ads);
    	mLayoutRateStar = (LinearLayout) findViewById(R.id.layout_rate_star);
    	mLayoutAbout = (LinearLayout) findViewById(R.id.layout_about);
    	mLayoutPolicy = (LinearLayout) findViewById(R.id.layout_policy);
    	mLayoutFileType  =  (LinearLayout) findViewById(R.id.layout_record_type);
    	mTvFileType = (TextView) findViewById(R.id.sumary_file_type);
    	mLayoutRecordQuality = (LinearLayout) findViewById(R.id.recording_quality);
    	mTvQuality = (TextView) findViewById(R.id.tv_quality);
    	mTvSavePath = (TextView) findViewById(R.id.tv_save_path);
    	mLayoutShowNotification = (LinearLayout) findViewById(R.id.layout_enable_notification);
    	mToggleShowNotiftication = (ToggleButton) findViewById(R.id.toggle_show_notification);
    	// The toggle ignores touches, so taps fall through to the enclosing row, whose handler
    	// flips it.
    	mToggleShowNotiftication.setClickable(false);
    	mToggleShowNotiftication.setEnabled(false);
    	updateView();
    	
    	mLayoutCallRecoder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCallRecordClick();
			}
		});
    	mLayoutMusicPlayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMusicPlayerClick();
			}
		});
    	mLayoutMoreApps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show the interstitial first if ready; the action runs when it closes
				if (interstitialAd != null && interstitialAd.isLoaded()) {
			    	interstitialAd.show();
			    	// Stored after show() and read in onAdClosed, which runs later, once the ad is
			    	// dismissed.
			    	adsType = adsNewApps;
			    }else{
			    	onMoreAppsClick();
			    }
			}
		});
    	mLayoutRemoveAds.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRemoveAdsClick();
			}
		});
    	mLayoutRemoveAds.setVisibility(View.VISIBLE);
    	mLayoutRateStar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (interstitialAd != null && interstitialAd.isLoaded()) {
			    	interstitialAd.show();
			    	adsType = adsRateApp;
			    }else{
			    	onRateStarClick();
			    }
			}
		});
    	mLayoutAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (interstitialAd != null && interstitialAd.isLoaded()) {
			    	interstitialAd.show();
			    	adsType = adsAbout;
			    }else{
			    	onAboutClick();
			    }
			}
		});
    	mLayoutPolicy.setVisibility(View.GONE);
    	mLayoutPolicy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPolicyClick();
			}
		});
    	mLayoutFileType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogChooseFileType();
			}
		});
    	mLayoutRecordQuality.setOnClickListener(new OnClickListener() {
			@Override	
			public void onClick(View v) {
				showDialogChooseQuality();
			}
		});
    	mLayoutShowNotification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onEnbleNotificationClick();
			}
		});
    }
    
    private void onCallRecordClick(){
    	try {
         // If the helper throws ActivityNotFoundException, the browser opens the web store page
         // for a fixed package instead; any other exception propagates.
         AppSelfLib.openGooglePlayCallRecorder(this);
        } catch (android.content.ActivityNotFoundException anfe) {
        	String appPackageName = "com.ramo.callrecording";
        	startActivity(new Intent(Intent.ACTION_VIEW, 
      	    		Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
       }
    }
    private void onMoreAppsClick(){
    	try {
    		AppSelfLib.openGooglePlayNewApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void onMusicPlayerClick(){
    	try {
    		AppSelfLib.openGooglePlayMusic(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void onRemoveAdsClick(){
    	String appPackageName = "com.Pellano.voicerecordpro";
    	try {
      	    // Tries the store app's market: scheme first, and falls back to the web URL when no
      	    // activity handles it.
      	    startActivity(new Intent(Intent.ACTION_VIEW, 
      	    		Uri.parse("market://details?id=" + appPackageName)));
      	  } catch (android.content.ActivityNotFoundException anfe) {
      	    startActivity(new Intent(Intent.ACTION_VIEW, 
      	    		Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
      	  }
    }
    private void onAboutClick(){
    	 Intent intent = new Intent(this, AboutActivity.class);
    	 startActivity(intent);
    }
    private void onRateStarClick(){
    	// Uses this app's own package, so the store page rated is always the running app.
    	final String appPackageName = getPackageName();
    	  try {
    	    startActivity(new Intent(Intent.ACTION_VIEW, 
    	    		Uri.parse("market://details?id=" + appPackageName)));
    	  } catch (android.content.ActivityNotFoundException anfe) {
    	    startActivity(new Intent(Intent.ACTION_VIEW, 
    	    		Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
    	  }
    }
    private void onPolicyClick(){
    }
    
    
   
    private void updateView(){
    	// Each getIsOgg/getBitrate/getSavePath call reads the current preference, so this method
    	// reflects whatever the dialogs just wrote.
    	Log.d("updateView", SoundRecorderPreferenceActivity.getIsOgg(this)+"");
    	mTvFileType.setText(SoundRecorderPreferenceActivity.getIsOgg(this)?"OGG":"MP3");
    	int bitrate = SoundRecorderPreferenceActivity.getBitrate(this);
    	int qualityIdx = 1; 
    	// Maps the stored bitrate to an index into arrQuality: 160→0, 128→1, 64→2, 32→3, 16→4. Any
    	// other value, such as 96, falls to the default and shows the label at index 1.
    	switch (bitrate) {
    	case 160:
    		qualityIdx = 0;
    		break;
    	case 128:
    		qualityIdx = 1;
    		break;
    	case 64:
    		qualityIdx = 2;
    		break;
    	case 32:
    		qualityIdx = 3;
    		break;
    	case 16:
    		qualityIdx = 4;
    		break;

    	default:
    		qualityIdx = 1;
    	}
    	mTvQuality.setText(arrQuality[qualityIdx]);
    	mTvSavePath.setText(SoundRecorderPreferenceActivity.getSavePath(this));
    }
    
    /**
     * Order matters: index 0 is MP3 and index 1 is OGG, matching checkedItem and the which!=0 test
     * below.
     */
    CharSequence[] items = {"MP3", "OGG"};
    
    private void showDialogChooseFileType(){
    	Log.d("showDialogChooseFileType", SoundRecorderPreferenceActivity.getIsOgg(this)+"" );
    	// Preselects OGG (1) or MP3 (0) from the stored flag.
    	final int checkedItem = SoundRecorderPreferenceActivity.getIsOgg(this)?1:0;    			
    	new AlertDialog.Builder(this)
    	.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any choice other than index 0 stores OGG. The dialog closes on selection, so the
				// OK button only dismisses it.
				SoundRecorderPreferenceActivity.setIsOgg(SettingActivity.this, which!=0);
				updateView();
				dialog.dismiss();
				 
			}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
        })
        .show(); 
    }
    
    private void showDialogChooseQuality(){
    	int bitrate = SoundRecorderPreferenceActivity.getBitrate(this);
    	int qualityIdx = 1; 
    	// Repeats the mapping in updateView so the dialog opens with the current quality checked.
    	switch (bitrate) {
    	case 160:
    		qualityIdx = 0;
    		break;
    	case 128:
    		qualityIdx = 1;
    		break;
    	case 64:
    		qualityIdx = 2;
    		break;
    	case 32:
    		qualityIdx = 3;
    		break;
    	case 16:
    		qualityIdx = 4;
    		break;

    	default:
    		qualityIdx = 1;
    	}
    	  
    	new AlertDialog.Builder(this)
    	.setSingleChoiceItems(arrQuality, qualityIdx, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Translates the chosen row into the value passed to setBitrate: 0→0, 1→2, 2→5,
				// 3→7, 4→9. For example, picking the third row stores 5. The label shown
				// afterwards depends on what getBitrate then returns, run through the mapping in
				// updateView.
				int quality = 2;
				switch (which) {
				case 0:
					quality = 0;
					break;
				case 1:
					quality = 2;
					break;
				case 2:
					quality = 5;
					break;
				case 3:
					quality = 7;
					break;
				case 4:
					quality = 9;
					break;

				default:
					quality = 2;
				}
				Log.d("showDialogChooseQuality", which + ": "+quality);
				SoundRecorderPreferenceActivity.setBitrate(SettingActivity.this, quality);
				updateView();
				dialog.dismiss();
				 
			}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
        })
        .show();
    }
    
    /**
     * Quality labels from R.array.prefEntries_quality. They serve as both the dialog rows and the
     * summary text, so their order must match the index mappings above.
     */
    String[] arrQuality     ;
    private void onEnbleNotificationClick(){
    	// Flips the displayed toggle. Since the toggle itself is disabled, this row click is its
    	// only way to change.
    	mToggleShowNotiftication.setChecked(!mToggleShowNotiftication.isChecked());
    }
    
    AdView adView;
	private void callAds(){
		adView = (AdView)this.findViewById(R.id.adView);
		// The banner stays hidden until a banner ad has loaded, so a failed load leaves no empty
		// space.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			
			@Override
	        public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
	    AdRequest adRequest = new AdRequest.Builder()
	            .build();
	    adView.loadAd(adRequest);
	    // A single interstitial instance is reused for every deferred action and reloaded after
	    // each close.
	    interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId(getString(R.string.str_ads_full_settings_other));
	    interstitialAd.setAdListener(new AdListener() {
	    	@Override
	        public void onAdLoaded() {
			}
	    	@Override
	        public void onAdFailedToLoad(int errorCode) {
			}
	    	@Override
	        public void onAdClosed() {
	    		// Run the action that was deferred behind the interstitial, then preload the next one
	    		if(adsType == adsNewApps){
	    			onMoreAppsClick();
	    		}else if(adsType == adsAbout){
	    			onAboutClick();
	    		}else if(adsType == adsRateApp){
	    			onRateStarClick();
	    		}
	    		// Cleared so a later close with no click behind it does not replay the previous
	    		// action.
	    		adsType = 0;
	    		
	    		AdRequest adRequestFull = new AdRequest.Builder()
	            .build();
	        // Starts loading the next interstitial right away, so later clicks can show it again;
	        // until it loads, clicks act directly.
	        interstitialAd.loadAd(adRequestFull);
	    		super.onAdClosed();
	    		
			}
	    });
	    AdRequest adRequestFull = new AdRequest.Builder()
        .build();
    // Initial load. Until it completes, isLoaded() is false and the rows act without an ad.
    interstitialAd.loadAd(adRequestFull);
	}
	
	@Override
	  public void onResume() {
		if (adView != null) {
		      // Forwards the activity's resume to the banner so its ads resume along with the
		      // screen.
		      adView.resume();
		 }
	    super.onResume();
	  }
	 
	  @Override
	  public void onPause() {
		  if (adView != null) {
		    // Pauses the banner while the activity is not in the foreground.
		    adView.pause();
		  }
	    super.onPause();
	  }
	 
	  @Override
	  public void onDestroy() {
	    super.onDestroy();
	    if (adView != null) {
	      // Releases the banner's resources once the activity is destroyed.
	      adView.destroy();
	    }
	  }
    
}
