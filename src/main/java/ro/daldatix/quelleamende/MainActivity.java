/*
 * Calculates a speeding sanction from a speed and a speed limit, shows it in a result dialog, and
 * offers history, sharing, feedback and other screens from a navigation drawer. The user sets both
 * values with press-and-hold buttons or number dialogs. calcPrune reads both values back from
 * their TextViews, lowers the limit for the young-driver or rain switch, subtracts a radar
 * tolerance, and fills a Sanction object from the bracket the excess falls in. onCreate sets the
 * static fields for views, resources, the current activity, the secret key and the interstitial
 * ad, and the static helpers read them, so onCreate must run before calcPrune, decrypt or
 * showInterstitialAd. A Handler runnable that reposts itself repeats steps while a button is held,
 * and onDestroy stops it.
 */
package ro.daldatix.quelleamende;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import javax.crypto.SecretKey;

import unnamed.CryptoUtil;
import unnamed.HistoryEntry;
import unnamed.HistoryStore;
import unnamed.Sanction;
import unnamed.Tutorial;
import unnamed.ViewTarget;

public class MainActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener{
	/**
	 * Default shared preferences; onCreate reads and writes the one-time tutorial flag here.
	 */
	public SharedPreferences prefs;
    public FirebaseAnalytics analytics;
    
    /**
     * Time of the latest ACTION_DOWN on any of the four step buttons. The repeat runnable measures
     * how long the hold has lasted from this value.
     */
    public long touchStartTime;
    public Handler handler;
    public Runnable repeatRunnable;
    /**
     * Each flag turns true on its button's ACTION_DOWN and false on ACTION_UP or ACTION_CANCEL.
     * The runnable checks them as two if/else pairs, so a held decrease wins over a held increase
     * within the limit pair and within the speed pair.
     */
    public boolean holdDecreaseLimit = false;
    public boolean holdIncreaseLimit = false;
    public boolean holdDecreaseSpeed = false;
    public boolean holdIncreaseSpeed = false;
    public long holdDuration;
    
    /**
     * Both timestamps start when the class loads, so the first interstitial show and the first
     * retry request each wait 30 s from that moment.
     */
    public static long lastAdShownTime = System.currentTimeMillis();
    public static long lastAdRequestTime = System.currentTimeMillis();
    
    /**
     * Static so that the static decrypt can reach it. Each encrypt call replaces it.
     */
    public static SecretKey secretKey;
    public static TextView speedView;
    public static TextView speedLimitView;
    /**
     * Both hold the last values calcPrune worked with: adjustedSpeed is the speed after the
     * tolerance, and speedLimit is the limit after the young-driver or rain lowering.
     */
    public static int adjustedSpeed = 0;
    public static int speedLimit = 0;
    public static Switch youngDriverSwitch;
    public static Switch rainSwitch;
    /**
     * Set in onResume from the display rotation, and read by showResultDialog to choose the dialog
     * theme.
     */
    public static boolean isPortrait;
    public static Switch mobileRadarSwitch;
    public static Resources resources;
    /**
     * A new instance is created on each calcPrune call, so it holds only the sanction from the
     * most recent calculation.
     */
    public static Sanction sanctionCalculator;
    /**
     * Set in onCreate. showInterstitialAd passes it as the host activity when it shows or loads an
     * ad.
     */
    public static Activity currentActivity;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public static HistoryStore historyStore;
    public static InterstitialAd interstitialAd;
    /**
     * Copied from the showAd argument of showResultDialog and checked after the dialog is shown.
     */
    public boolean showAds;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        
		// Set early because showInterstitialAd and the ad callbacks below use this static.
		currentActivity = this;
		drawerLayout = findViewById(R.id.drawer_layout);
        
        final int drawerOpenText = R.string.drawer_open;
        final int drawerCloseText = R.string.drawer_close;
        
        // Links the drawer to the toolbar's navigation icon. syncState makes the icon match the
        // drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, drawerOpenText, drawerCloseText);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
                
        NavigationView navigationView = findViewById(R.id.nav_view);
        
        navigationView.setNavigationItemSelectedListener(this);
        
		resources = getResources();
		
		// An empty default makes a missing extra and an empty extra behave the same way.
		String maxSpeed = "";
		
		if(getIntent().hasExtra("maxSpeed")) {
			Bundle bundle = getIntent().getExtras();
			maxSpeed = bundle.getString("maxSpeed","");
		}
		
		youngDriverSwitch = findViewById(R.id.switch1);
		rainSwitch = findViewById(R.id.switch2);
		mobileRadarSwitch = findViewById(R.id.switch3);
		speedLimitView = findViewById(R.id.textViewPruneSp);
		speedView = findViewById(R.id.textViewMaxSp);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/digib.ttf"); 
		speedView.setTypeface(typeFace);
		
		// A non-empty "maxSpeed" extra is shown in speedLimitView; without it the layout text
		// stays.
		if (!maxSpeed.equalsIgnoreCase("")) {
			speedLimitView.setText(maxSpeed);
		}

        // press-and-hold buttons: one step on touch, the runnable below repeats it while held
        ImageView limitMinus = findViewById(R.id.imageViewPruneSpDecr);
        limitMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL change the hold flag. Returning
                // true keeps the rest of the gesture coming to this listener.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartTime = System.currentTimeMillis();
                    holdDecreaseLimit = true;
                    decrementSpeedLimit();
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    holdDecreaseLimit = false;
                }
                return true;
            }
        });
        ImageView limitPlus = findViewById(R.id.imageViewPruneSpIncr);
        limitPlus.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartTime = System.currentTimeMillis();
                    holdIncreaseLimit = true;
                    incrementSpeedLimit();
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    holdIncreaseLimit = false;
                }
                return true;
            }
        });
        
        // The history navigation item reads its entries from this store.
        historyStore = new HistoryStore(this);
        
        // The ad SDK is initialised here, before the interstitial load below and any banner in
        // showResultDialog.
        MobileAds.initialize(this);
        
        ImageView speedMinus = findViewById(R.id.imageViewMaxSpDecr);
        speedMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartTime = System.currentTimeMillis();
                    holdDecreaseSpeed = true;
                    decrementSpeed();
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    holdDecreaseSpeed = false;
                }
                return true;
            }
        });
        ImageView speedPlus = findViewById(R.id.imageViewMaxSpIncr);
        speedPlus.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartTime = System.currentTimeMillis();
                    holdIncreaseSpeed = true;
                    incrementSpeed();
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    holdIncreaseSpeed = false;
                }
                return true;
            }
        });
        
        // Created on the main thread in onCreate, so the runnable runs on the UI thread and can
        // change the views directly.
        handler = new Handler();
        // Reposts itself every 250 ms until onDestroy removes it, whether or not a button is
        // held. It steps only once 500 ms have passed since the last ACTION_DOWN, and all four
        // buttons share touchStartTime. A 1.2 s hold gives about three repeats after the step made
        // on touch.
        repeatRunnable = new Runnable() {
            @Override
            public void run() {
                holdDuration = System.currentTimeMillis() - touchStartTime;
                if(holdDuration >= 500) {
	                if(holdDecreaseLimit) {
	                    decrementSpeedLimit();
	                } else if(holdIncreaseLimit) {
	                    incrementSpeedLimit();
	                } 
	                if(holdDecreaseSpeed) {
	                    // While held, the speed repeats in tens, though a single tap changes it by
	                    // one.
	                    decrementSpeedByTen ();
	                } else if(holdIncreaseSpeed) {
	                    incrementSpeedByTen ();
	                }
                }
                handler.postDelayed(repeatRunnable, 250); // 0.25 sec
            }
        };
        // Calling run() once starts the loop. On this first pass no hold flag is set, so it only
        // schedules the next tick.
        repeatRunnable.run();
  
		// Until the load below calls back, interstitialAd holds an instance whose show does
		// nothing and whose getters return null.
		interstitialAd = new InterstitialAd() {
            
            @Override
            public FullScreenContentCallback getFullScreenContentCallback() {
                return null;
            }

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback arg0) {

            }

            @Override
            public String getAdUnitId() {
                return null;
            }

            @Override
            public OnPaidEventListener getOnPaidEventListener() {
                return null;
            }

            @Override
            public ResponseInfo getResponseInfo() {
                return null;
            }

            @Override
            public void setImmersiveMode(boolean arg0) {

            }

            @Override
            public void setOnPaidEventListener(OnPaidEventListener arg0) {

            }

            @Override
            public void show(Activity arg0) {

            }

        };
		// On success the loaded ad replaces the field. On failure the field becomes null, which
		// makes the next showInterstitialAd call request a new ad.
		InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
				new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						setInterstitialAd(interstitialAd);
					}

					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						setInterstitialAd(null);
					}
				});
		// This call generates secretKey, which decrypt later uses.
		encrypt(getResources().getString(R.string.project_info_text1));
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean wasAlreadyTuto = prefs.getBoolean("wasAlreadyTutoMap", false);
		// check if it was first intro
		if(!wasAlreadyTuto) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("wasAlreadyTutoMap", true);
			// commit writes synchronously, so the flag is saved before the tutorial appears, and
			// the tutorial shows only on the first launch.
			editor.commit();

			new Tutorial.Builder(this)
					.setTarget(new ViewTarget(findViewById(R.id.imageViewShowMap)))
					.setTitle(getResources().getString(R.string.tuto_text5_title))
					.setDescription(
							getResources().getString(R.string.tuto_text5_text))
					.useDefaults().
					setStyle(R.style.CustomTutorialStyle)
					.show();
        }
        
	}
	
	@Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // the themed result dialog is only used in the default rotation
        if (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() != 0) {
            isPortrait = false;
        } else {
            isPortrait = true;
        }
    }

    @Override
    public void onDestroy() {
        // Removing the callback before super stops the runnable from reposting itself and from
        // changing the views of a destroyed activity.
        handler.removeCallbacks(repeatRunnable);
        super.onDestroy();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_map) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void deschideHarta(View view){
		// check if there is internet
		if (isNetworkAvailable()) {
			// start map activity
			Intent myIntent = new Intent(MainActivity.this, Harta.class);
			MainActivity.this.startActivity(myIntent);
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		    alertDialog.setTitle("Erreur de connexion!");
		    alertDialog.setMessage("Verifiez la connexion internet!");
		    alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
		 
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	dialog.cancel();
		        }
		    });
		 
		    alertDialog.show();
		}
	}
	
	public final boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo means there is no active network, and the check short-circuits to
		// false before the other two calls.
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
	}
	
	public void decrementSpeedLimit() {
		// Reads the current value from the view, so the text must hold a plain integer. Above 50
		// it steps down by 10, from 31 to 50 by 5, and at 30 or less it stays. For example 60
		// becomes 50, 50 becomes 45, 35 becomes 30, and 30 stays 30.
		int tmpSpeed = Integer.parseInt(speedLimitView.getText().toString());
		if (tmpSpeed > 50) {
			tmpSpeed -= 10;
        } else if (tmpSpeed > 30) {
			tmpSpeed -= 5;
		} 
		speedLimitView.setText(Integer.toString(tmpSpeed));
	}
	
	public void incrementSpeedLimit() {
		// Below 50 it steps up by 5, from 50 to 129 by 10, and from 130 on it stays. For example
		// 45 becomes 50, 120 becomes 130, and 130 stays 130.
		int tmpSpeed = Integer.parseInt(speedLimitView.getText().toString());
		if (tmpSpeed < 50) {
			tmpSpeed += 5;
        } else if (tmpSpeed < 130) {
			tmpSpeed += 10;
		}
		speedLimitView.setText(Integer.toString(tmpSpeed));
	}
	
	/**
	 * The value is first rounded down to a multiple of ten, so 60 becomes 50. Below 40 it is set
	 * to 30.
	 */
	public void decrementSpeedByTen () {
		int speed = Integer.parseInt(speedView.getText().toString());
		if (speed >= 40) {
			// 47 is rounded to 40 and then becomes 30. 40 becomes 30 directly.
			speed = (speed/10)*10;
			speed -= 10;
		} else {
			speed = 30;
		}
		speedView.setText(Integer.toString(speed));
	}
	
	public void incrementSpeedByTen () {
		int speed = Integer.parseInt(speedView.getText().toString());
		// 247 is rounded to 240 and then becomes 250, and 249 also becomes 250. From 250 on the
		// value is pinned at 250.
		if (speed < 250) {
			speed = (speed/10)*10;
			speed += 10;
		} else {
			speed = 250;
		}
		speedView.setText(Integer.toString(speed));
	}
		
	public void decrementSpeed () {
		int speed = Integer.parseInt(speedView.getText().toString());
		// The floor is 30, matching the lowest value the speed dialog accepts.
		if (speed > 30) {
			speed -= 1;
		} 
		speedView.setText(Integer.toString(speed));
	}
	
	public void incrementSpeed () {
		int speed = Integer.parseInt(speedView.getText().toString());
		// The cap is 250, the same bound incrementSpeedByTen uses.
		if (speed < 250) {
			speed += 1;
		} 
		speedView.setText(Integer.toString(speed));
	}
	
	/**
	 * Writes speedLimitView. Empty input leaves it unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setareVitMax(View view){
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Vitese max autorisé");

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The default of 130 is used only when the input has more than three digits. An
				// empty input skips setText entirely.
				int trimVal = 130;
				if (!input.getText().toString().equalsIgnoreCase("")) {
					// Limiting the input to three digits keeps parseInt within int range. The
					// number input type limits entry to digits.
					if (input.getText().toString().length() <= 3) {
						trimVal = Integer.parseInt(input.getText().toString());
						// Values are clamped to 30–130 and then rounded down: 47 gives 45 in the
						// 5-step range, and 87 gives 80 in the 10-step range, which keeps values
						// on the steps the +/- buttons use.
						if (trimVal > 130) { trimVal = 130; }
						else if (trimVal < 30) { trimVal = 30; }
						else if ((trimVal >= 30) && (trimVal <= 50)) {trimVal = (trimVal/5)*5;}
						else if ((trimVal > 50) && (trimVal <= 130)) {trimVal = (trimVal/10)*10;}
					}
					speedLimitView.setText(Integer.toString(trimVal));
				}
			}
		});

		alert.setNegativeButton("Cancel",
		  new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(final DialogInterface dialog, final int which) {
		      dialog.cancel();
		    }
		  });
      alert.show();
	}

	/**
	 * Writes speedView. Empty input leaves it unchanged, and more than three digits give the
	 * default of 250.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setareVitInst(View view){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Votre vitese");

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int trimVal = 250;
				if (!input.getText().toString().equalsIgnoreCase("")) {
					if (input.getText().toString().length() <= 3) {
						trimVal = Integer.parseInt(input.getText().toString());
						// Only a lower bound applies, so any value from 30 up to 999 is shown as
						// entered.
						if (trimVal < 30) { trimVal = 30; }
					}
					speedView.setText(Integer.toString(trimVal));
				}
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.cancel();
					}
				});
		alert.show();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void calcPrune (View view) {
		// Both values are parsed from the views. The raw limit is later replaced by the lowered
		// one in the static field.
		speedLimit  = Integer.parseInt(speedLimitView.getText().toString());
		int speed = Integer.parseInt(speedView.getText().toString());
		sanctionCalculator = new Sanction();
		
		if ((youngDriverSwitch.isChecked())||(rainSwitch.isChecked())) {
			// With a young driver or rain, the exact values 130, 110 and 90 are lowered before
			// comparing. Any other value, and every value with both switches off, is used
			// unchanged.
			switch (speedLimit) {
			case 130:
				speedLimit = 110;
				break;
			case 110:
				speedLimit = 100;
				break;
			case 90:
				speedLimit = 80;
				break;

			default:
				break;
			}
		}
		
		// Worked example: limit 90 with rain gives 80. Speed 100 without the radar switch gives
		// tmpVar 500 and an adjusted speed of 95, so overSpeed is 15. That falls in the first
		// bracket, and since 80 is above 50 the first setValues row applies.
		if (mobileRadarSwitch.isChecked()) {
			// Below 100 the tolerance is a flat amount, 10 here and 5 in the other mode, so a
			// speed of 90 gives 80 or 85.
			if (speed<100) {
				adjustedSpeed = speed - 10;
			} else {
				// 10% tolerance, rounded up only above one half
				int tmpVar = speed * 10;
				// With tmpVar = speed × 10, tmpVar / 100 is the whole 10% and tmpVar % 100 is its
				// fraction in hundredths. 117 gives 1170, so 117 - 11 = 106, and 70 is above 50,
				// so the result is 105. 115 gives a remainder of exactly 50, so it stays 104.
				adjustedSpeed = speed - tmpVar / 100;
				if ((tmpVar % 100) > 50) {
					adjustedSpeed--;
				}
			}
		}
		else {
			if (speed<100) {
				adjustedSpeed = speed - 5;
			} else {
				// 5% tolerance, rounded up only above one half
				int tmpVar = speed * 5;
				adjustedSpeed = speed - tmpVar / 100;
				if ((tmpVar % 100) > 50) {
					adjustedSpeed--;
				}
			}
		}

		int overSpeed;
		// overSpeed is how far the tolerance-adjusted value from speedView lies above the
		// value read from speedLimitView. It is zero otherwise, so it is never negative.
		if (speedLimit < adjustedSpeed) {
			overSpeed = adjustedSpeed - speedLimit;
		} else {
			overSpeed = 0;
		}
		
		// Brackets on overSpeed are 1–19, 20–29, 30–39 and 40–49, and 50 or more falls to the last
		// branch. Only the first bracket also depends on speedLimit, split at above 50.
		if (overSpeed == 0) {
			// No excess gives all zeros and empty text.
			sanctionCalculator.setValues(0, 0, 0, 0, 0, 0, "");
		} // sanctiuni
		else if ((overSpeed >= 1) && (overSpeed < 20)) {
			// The limit used here is the lowered one, so a posted 90 with rain (80) still counts
			// as above 50.
			if (speedLimit > 50) {
				sanctionCalculator.setValues(45, 68, 180, 0, 1, 0, "");
			} else {
				sanctionCalculator.setValues(90, 135, 375, 0, 1, 0, "");
			}
		} else if ((overSpeed >= 20) && (overSpeed < 30)) {
			sanctionCalculator.setValues(90, 135, 375, 0, 2, 0, "");
		} else if ((overSpeed >= 30) && (overSpeed < 40)) {
			sanctionCalculator.setValues(90, 135, 375, 0, 3, 3, "-le permis peut être suspendue (jusqu'à 3 ans)\n- obligation d'accomplir un stage");
		} else if ((overSpeed >= 40) && (overSpeed < 50)) {
			sanctionCalculator.setValues(90, 135, 375, 0, 4, 3, "- permis confisqué immédiatement (jusqu'à 3 ans)\n- obligation d'accomplir un stage");
		} else {
			sanctionCalculator.setValues(0, 0, 0, 1500, 6, 3, "- permis confisqué immédiatement (jusqu'à 3 ans)\n- obligation d'accomplir un stage\n- confiscation du véhicule.");
		}

		// The result dialog is shown with a banner requested.
		showResultDialog(resources.getString(R.string.sanction_text1), sanctionCalculator.getSummary()+"\n", true);
	}
	
	// sends a feedback email (What's New, bug, etc)
	public void sendFeedbackEmail() {
	    Toast.makeText(this, getResources().getString(R.string.project_info_text10), Toast.LENGTH_LONG).show();
		String[] recipients = new String[]{"feedback@mail.example",};
	    // The chooser shows every app that can handle the message/rfc822 type, and the subject and
	    // body come from string resources.
	    Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
	    intent.setType("message/rfc822");
	    intent.putExtra(Intent.EXTRA_EMAIL, recipients);
	    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.project_info_text13));
	    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.project_info_text14));
	    // Only ActivityNotFoundException is caught; it shows a toast instead of ending the
	    // activity.
	    try {
	    	startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_email_text)));
	    } catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, getResources().getString(R.string.no_gmail_text), Toast.LENGTH_LONG).show();
		}
	}

	// decrypt string
	public static String decrypt (String text) {
			// Returns "" when decryption throws, so callers cannot tell a failure apart from empty
			// text.
			String retStr = "";
			try {
				retStr = CryptoUtil.decryptText(text, secretKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retStr;
	}
	
	// encrypt string with a newly generated key
	public String encrypt (String text) {
			String retStr = "";
			try {
				// A new key on every call means only the text from the latest encrypt can be
				// decrypted.
				secretKey = CryptoUtil.generateKey();
				retStr = CryptoUtil.encryptText(text, secretKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retStr;
	}
	
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		
		// Back closes an open drawer first and leaves the activity only when the drawer is already
		// closed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		
		if (id == R.id.nav_driving) {
			startActivity(new Intent(this, Driving.class));
		} else if (id == R.id.nav_history) {
			// The interstitial is tried first. It is shown only if one is loaded and 30 s have
			// passed since the last one was shown.
			showInterstitialAd();
			List<HistoryEntry> entries = historyStore.getAllEntries();
			// At most 250 entries are copied, and any further entries are skipped. The arrays
			// always have 250 slots, and slots past s stay null, so HistoryCount tells History how
			// many are filled. For example, 3 entries fill indices 0–2 and pass a count of 3.
			int maxC=250;
			int s=0;
			String[] entryKeys = new String[maxC];
			String[] entryValues = new String[maxC];
			for (HistoryEntry historyEntry : entries) {
  				if (maxC>s) {
  					entryKeys[s] = historyEntry.getKey();
  					entryValues[s] = historyEntry.getValue();
  					s++;
  				}
  			}
			// start Intent
			Intent myIntent = new Intent(MainActivity.this, History.class);
			// Pass data to activity
  			Bundle b = new Bundle();
  			b.putStringArray("CheckedPlatesHistoryStr", entryKeys);
  			b.putStringArray("CheckedDescrHistoryStr", entryValues);
  			b.putInt("HistoryCount", s); //places length
  			myIntent.putExtras(b);
			MainActivity.this.startActivity(myIntent);
			
		}
		else if (id == R.id.nav_share) {
			shareApp();
		} else if (id == R.id.nav_email) {
			sendFeedbackEmail();
		} else if (id == R.id.nav_morega) {
			String storeUri;
			// A different store link is chosen when the "os.name" system property equals "qnx".
			String val = System.getProperty("os.name");
			if (val.equals("qnx")) {
				storeUri = "appworld://content/59961967";
			} else {
				storeUri = "market://details?id=ro.daldatix.quelleamende";
			}
		    
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
		} else if (id == R.id.nav_more_apps) {
			openPlayStore();		    
		} else if (id == R.id.nav_aboutt) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.driving_text4))
					.setMessage(
							getResources().getString(
									R.string.project_info_text1)
									.toUpperCase()
									+ "\nVersion "
									+
									"3.3"
									+ getResources().getString(
											R.string.project_info_text2)
									+ "\ncontact@mail.example")
					.setPositiveButton(
							getResources()
									.getString(R.string.project_info_text3),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
		}
		
		// The drawer closes after every item, including ids matched by no branch. Returning true
		// marks the item as handled.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	public final void shareApp() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		  
		  // The share text is the resource body followed by a store search link for this package.
		  String shareBodyText = getResources().getString(R.string.share_body_text)+"\n http://market.android.com/search?q=pname:ro.daldatix.quelleamende";
		  share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject_title));
		  share.putExtra(Intent.EXTRA_TEXT, shareBodyText);
		  startActivity(Intent.createChooser(share, getResources().getString(R.string.share_subject_title3)));
	}

	public final void openPlayStore() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		// try the Play Store app first, then the web page
		browserIntent
		.setData(android.net.Uri
				.parse("market://search?q=pub:ExampleDeveloper"));
		// The store app link is tried first, and the web page is used only if no activity handles
		// it. A toast appears only when both attempts fail.
		if (!tryStartActivity(browserIntent)) {
		browserIntent
				.setData(android.net.Uri
						.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
		final boolean startActivity = tryStartActivity(browserIntent);
		if (!startActivity) {
			Toast.makeText(
					this,
					"Could not open Android Google PlayStore, please install the Google play app.",
					Toast.LENGTH_SHORT).show();
		}
		}	
	}
	
	// start intent unless it throws exception
	public boolean tryStartActivity(Intent browserIntent) {
		// Returns false only for ActivityNotFoundException. Any other exception from startActivity
		// propagates to the caller.
		boolean startActivity = true;
		try {
			startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			startActivity = false;
		}
		return startActivity;
	}
	
	public void showResultDialog(String htmlTitle,String message,boolean showAd) {
		showAds = showAd;
		AlertDialog.Builder builder;
		// The custom theme is used only when onResume found rotation 0.
		if (isPortrait) {
			builder = new AlertDialog.Builder(
				this,R.style.CustomTheme);
		} else {
			builder = new AlertDialog.Builder(
					this);
			}
		// The title is wrapped in an HTML font tag and parsed with Html.fromHtml, so it shows in
		// the given colour.
		builder.setTitle(Html.fromHtml("<font color='#ee7520'>"+htmlTitle+"</font>"));
		builder.setMessage(message);
		// define layout
		builder.setMessage(message).setView(R.layout.custom_dialog).setCancelable(false)
				.setPositiveButton("PLUS D'INFO",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// open the details screen
				showInterstitialAd();
				// Opens the details screen with isFromHistory set to false, after trying the
				// interstitial.
				Intent myIntent=new Intent(MainActivity.this, Detalii.class);
				Bundle b = new Bundle();
				b.putBoolean("isFromHistory", false);
				myIntent.putExtras(b);
				MainActivity.this.startActivity(myIntent);
				dialog.cancel();
			}
		}).setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
        
        alert.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
              alert.getButton(AlertDialog.BUTTON_POSITIVE);
              alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        }
    });
        // The dialog must be shown before findViewById, because its views, including
        // dialog_container and the message view, exist only after that.
        alert.show();
        
        if (showAds) {
        	AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            
            // Create ad request.
    	    Bundle extras = new Bundle();
    	    // The extras bundle is attached through AdMobAdapter to the banner request.
    	    extras.putString("npa", "0");
    	    AdRequest adRequest = new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .build();
            
            // Begin loading the banner.
            adView.loadAd(adRequest);
            // create and set layout params.
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
    		        RelativeLayout.LayoutParams.WRAP_CONTENT,
    		        RelativeLayout.LayoutParams.WRAP_CONTENT);
    		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    		adParams.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
    		// The banner is added to the dialog_container view of the custom_dialog layout set on
    		// the builder.
    		LinearLayout dialogContainer = alert.findViewById(R.id.dialog_container);
    		dialogContainer.addView(adView, adParams);
        }
        
        // Centres the message text, which comes from the message argument.
        TextView messageText = alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
	}
	
	public static void setInterstitialAd(InterstitialAd interAd) {
		// Both load callbacks call this, so a successful load stores the ad and a failed load
		// clears the field.
		interstitialAd = interAd;
	}
	
	public static void showInterstitialAd() {
		// A loaded ad is shown at most once per 30 s. With no ad, a new load is requested at most
		// once per 30 s. For example, a call 20 s after a show does nothing. After a show the
		// field is null, so a later call starts a load once 30 s have passed since the last
		// request.
		if (interstitialAd != null) {
			long currentTime = System.currentTimeMillis();
			if (currentTime > (lastAdShownTime + 30000)) { // 30 sec
				interstitialAd.show(MainActivity.currentActivity);
				// An interstitial shows only once, so the next call asks for a new one.
				interstitialAd = null;
				lastAdShownTime = currentTime;
			}
		} else {
			long currentTime = System.currentTimeMillis();
			if (currentTime > (lastAdRequestTime + 30000)) {
				AdRequest adRequest = new AdRequest.Builder().build();
				// The load runs with currentActivity as its context, and its callbacks store the
				// result through setInterstitialAd.
				InterstitialAd.load(currentActivity,
						"YOUR_RETRY_INTERSTITIAL_AD_UNIT_ID", adRequest,
						new InterstitialAdLoadCallback() {
							@Override
							public void onAdLoaded(InterstitialAd interstitialAd) {
								setInterstitialAd(interstitialAd);
							}

							@Override
							public void onAdFailedToLoad(LoadAdError adError) {
								setInterstitialAd(null);
							}
						});
				lastAdRequestTime = currentTime;
			}
		}
		
	}
	
}
