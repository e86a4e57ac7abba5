/*
 * Lets the user set the server address and wipe several kinds of stored app state. The address can
 * be typed or taken from a radio preset, whose label is copied straight into the field; focusing
 * the field unchecks every preset. OK applies the trimmed text through Constants.setServer and
 * saves it under the "server" preference, which onCreate reads back to prefill the field. Each
 * button handler ends with finish(), so every action closes the screen.
 */
package com.lorlaro.phone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.phone.R;

import java.io.File;
import java.io.FileFilter;

public class SettingsOption extends BaseActivity implements View.OnFocusChangeListener {

    private EditText address;

    private Button ok;

    private Button cancel;

    private Button clean;
    
    private Button cleanTodayDay;
    private Button cleanFirstRun;
    private Button cleanBooks;
    private Button cleanStarting;

    private RadioGroup mRadioGroup;

    private TextView mMarket;

    private String oldAddr = "";

    /**
     * Read once in onCreate; resetState casts each child to RadioButton, so the group must hold
     * only radio buttons.
     */
    private int mAddrCount = 0;

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Picking a preset overwrites whatever was typed, and OK later saves that label text
            // as the address.
            RadioButton rb = findViewById(checkedId);
            address.setText(rb.getText());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.server_settings_dialog);

        address = findViewById(R.id.address);
        address.setOnFocusChangeListener(this);
        mRadioGroup = findViewById(R.id.group);
        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mAddrCount = mRadioGroup.getChildCount();
        ok = findViewById(R.id.ok);
        cancel = findViewById(R.id.cancel);
        clean = findViewById(R.id.clean);
        cleanTodayDay = findViewById(R.id.clean2);
        cleanFirstRun = findViewById(R.id.clean3);
        cleanBooks = findViewById(R.id.clean4);
        cleanStarting = findViewById(R.id.clean5);

        mMarket = findViewById(R.id.market);
        if (getMarketInfo() != null)
            mMarket.setText("合作伙伴：id=" + getMarketInfo().getId() + ", 名称："
                    + getMarketInfo().getPartner());

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String addr = address.getEditableText().toString();
                Constants.setServer(addr.trim());

                editor.putString("server", addr.trim());
                // commit() writes synchronously, so the value is stored before finish() closes the
                // screen.
                editor.commit();

                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Full reset: removes Constants.ROOT, the app's internal data directory and its
                // external Android/data directory, the last two built from the package name at run
                // time.
                Utils.deleteFile(new File(Constants.ROOT));
                Utils.deleteFile(new File("/data/data/" + getApplicationContext().getPackageName()));
                Utils.deleteFile(new File(Constants.SDCARD_ROOT + "/Android/data/"
                        + getApplicationContext().getPackageName()));

                finish();
            }
        });
        
        cleanTodayDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The key is blanked to an empty string, not removed.
            	editor.putString("today_day", "").commit();
            	finish();
            }
        });
        
        cleanFirstRun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putBoolean("isFirstRun", true).commit();
				finish();
			}
		});
        
        cleanBooks.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.deleteFile(new File(Constants.BOOK_PATH));
				finish();
			}
		});
        
        cleanStarting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both starting-screen keys are blanked before the matching cache files are
				// deleted.
				editor.putString("starting_image", "").commit();
				editor.putString("starting_url", "").commit();
				// Only cache files whose lowercased name starts with "starting." match, plus any
				// directory; e.g. "Starting.JPG" and a folder pass, "cover.png" does not.
				FileFilter mFileFilter = new FileFilter() {
					public boolean accept(File file) {
						if (file.isDirectory()) 
							return true;
						else
							return file.getName().toLowerCase()
									.startsWith("starting.");
					}
				};
				Utils.deleteFile(new File(getBaseContext().getCacheDir().getAbsolutePath()),mFileFilter);
				finish();
			}
		
		});
        
        // Runs after all listeners are set; an empty string is shown when no address was ever
        // saved.
        oldAddr = sharedPreferences.getString("server", "");
        address.setText(oldAddr);
    }

    private void resetState() {
        for (int i = 0; i < mAddrCount; i++) {
            ((RadioButton) mRadioGroup.getChildAt(i)).setChecked(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus resets the presets, so the typed text no longer sits beside a checked
        // preset.
        if (hasFocus) {
            resetState();
        }
    }

}
