/*
 * Builds the settings screen that lists the capture-mode guides and opens a guide screen when one
 * is tapped. onCreate inflates the preference XML and keeps the six preferences it looks up by
 * key; onPreferenceTreeClick matches the clicked one by reference and starts an intent from the
 * matching builder. The static builders are shared with the search callback, which maps each
 * preference to the intent a search result should launch. GuideAnimationAcitivity reads the int
 * extra these intents carry to pick its animation.
 */
package com.vivo.smartshot.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vivo.smartshot.R;
import com.vivo.smartshot.search.ResultPayload;
import com.vivo.smartshot.search.SearchCallbackAdapter;
import com.vivo.smartshot.search.SearchItem;
import com.vivo.smartshot.search.SearchProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The lint suppression covers the one-argument constructor. The framework recreates fragments only
 * through the empty constructor, so hostActivity is not set on that path.
 */
@SuppressLint("ValidFragment")
public class FensaBexGuidePrefsFragment extends PreferenceFragment {

	/**
	 * Set by the one-argument constructor, or in onCreate when the empty constructor was used. The
	 * click intents use it as their context.
	 */
	private Activity hostActivity;
	
	public FensaBexGuidePrefsFragment() {
		
	}
	
	public FensaBexGuidePrefsFragment(Activity activity) {
		hostActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recovers the host when the fragment was built with the empty constructor. Without this,
		// the click intents would get a null context.
		if (hostActivity == null) {
			hostActivity = getActivity();
		}
		addPreferencesFromResource(R.xml.guide_setting_preference);
		// Each key must exist in guide_setting_preference. If it does not, the field stays null
		// and clicks on that row launch nothing.
		scrollPref = findPreference("key_of_scroll");
		recShotPref = findPreference("key_of_rec_shot");
		lassoPref = findPreference("key_of_lasso_shot");
		paintPref = findPreference("key_of_paint_shot");
		recordPref = findPreference("key_of_record");
		rectPref = findPreference("key_of_rect_shot");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Removes the list's padding, divider and press highlight. The cast assumes the default
		// preference layout, which holds a ListView with id android.R.id.list.
		styleListView((ListView) view.findViewById(android.R.id.list));
		return view;
	}

	private void styleListView(ListView list) {
		list.setPadding(0, 0, 0, 0);
		list.setDivider(null);
		list.setSelector(android.R.color.transparent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private Preference scrollPref, recShotPref, lassoPref, paintPref, recordPref, rectPref;
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Uses reference comparison, which works because the fields hold the exact objects the
		// screen was inflated with. A click on any other preference falls through with nothing
		// started.
		if (scrollPref == preference) {
			startActivity(buildViewPagerIntent(hostActivity));
		} else if (recShotPref == preference) {
			startActivity(buildAnimationIntent(hostActivity, 102));
		} else if (lassoPref == preference) {
			startActivity(buildLassoIntent(hostActivity));
		} else if (paintPref == preference) {
			startActivity(buildPaintIntent(hostActivity));
		} else if (recordPref == preference) {
			startActivity(buildRecordIntent(hostActivity));
		} else if (rectPref == preference) {
			startActivity(buildAnimationIntent(hostActivity, 103));
		}
		
		// Super runs after the launch, so the default preference handling still happens.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Instance counterpart of the static builders, used for two types. Clicking the rec-shot row
	 * passes 102, so the guide shows the rec_shot title and the pattern_guide animation; 103 gives
	 * the rect guide.
	 */
	private Intent buildAnimationIntent(Context context, int type) {
		Intent intent = new Intent();
		intent.putExtra("Tag_Guide_Animation", type);
		intent.setClass(context, GuideAnimationAcitivity.class);
		return intent;
	}
	
	private static Intent buildViewPagerIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ViewPagerGuideActivity.class);
		return intent;
	}

	private static Intent buildRecShotIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, GuideAnimationAcitivity.class);
		intent.putExtra("Tag_Guide_Animation", 102);
		return intent;
	}

	private static Intent buildLassoIntent(Context context) {
		Intent intent = new Intent();
		intent.putExtra("Tag_Guide_Animation", 100);
		intent.setClass(context, GuideAnimationAcitivity.class);
		return intent;
	}
	
	private static Intent buildPaintIntent(Context context) {
		Intent intent = new Intent();
		intent.putExtra("Tag_Guide_Animation", 101);
		intent.setClass(context, GuideAnimationAcitivity.class);
		return intent;
	}
	
	private static Intent buildRecordIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ReocordInstructionActivity.class);
		return intent;
	}

	private static Intent buildRectIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, GuideAnimationAcitivity.class);
		intent.putExtra("Tag_Guide_Animation", 103);
		return intent;
	}

	/**
	 * Search hook. buildKeys supplies no extra keys. buildItems describes this screen as one
	 * search item whose payload carries an intent for each row.
	 */
	public static final SearchProvider.Callback searchProvider = new SearchCallbackAdapter() {

		@Override
		public List<String> buildKeys(Context context) {
			return new ArrayList<String>();
		}

		@Override
		public List<SearchItem> buildItems(Context context, boolean checked) {
			ArrayList<SearchItem> result = new ArrayList<SearchItem>();
			SearchItem item = new SearchItem(context);
			
			HashMap<String, Intent> pairs = new HashMap<String, Intent>();
			// Each key is the settings class name immediately followed by the preference key, with
			// no separator. For example, "key_of_scroll" becomes that class name ending in
			// "key_of_scroll". The context here is the caller's, not hostActivity.
			pairs.put("com.vivo.smartshot.settings.SettingMenuGuideActivitykey_of_scroll", buildViewPagerIntent(context));
			pairs.put("com.vivo.smartshot.settings.SettingMenuGuideActivitykey_of_rec_shot", buildRecShotIntent(context));
			pairs.put("com.vivo.smartshot.settings.SettingMenuGuideActivitykey_of_lasso_shot", buildLassoIntent(context));
			pairs.put("com.vivo.smartshot.settings.SettingMenuGuideActivitykey_of_paint_shot", buildPaintIntent(context));
			pairs.put("com.vivo.smartshot.settings.SettingMenuGuideActivitykey_of_record", buildRecordIntent(context));
			pairs.put("com.vivo.smartshot.settings.SettingMenuGuideActivitykey_of_rect_shot", buildRectIntent(context));
			// Only the third payload argument is filled, with the key-to-intent map.
			item.payload = new ResultPayload(null, null, pairs, null);
			// Points the search item at the same XML this fragment inflates.
			item.xmlResId = R.xml.guide_setting_preference;
			item.className = "com.vivo.smartshot.settings.SettingMenuGuideActivity";
			item.intentAction = "com.vivo.smartshot.settings.SettingMenuGuideActivity";
			item.intentTargetPackage = "com.vivo.smartshot";
			
			result.add(item);
			return result;
		}
		
	};
}
