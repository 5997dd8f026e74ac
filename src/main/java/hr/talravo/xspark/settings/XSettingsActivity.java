package hr.talravo.xspark.settings;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import hr.talravo.xspark.R;
import hr.talravo.xspark.XActivity;

/**
 * Settings screen showing the preference XML of preferencesXmlId. The layout of getContentId
 * needs a Toolbar preferences_toolbar and a container preferences. A nested screen opens in a new
 * fragment on the back stack; initPreferences is called for the root (rootKey null) and for each
 * nested screen.
 */
public abstract class XSettingsActivity extends XActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback
{
	@XmlRes
	public abstract int preferencesXmlId();
	
	protected int getContentId()
	{
		return R.layout.spark_activity_settings;
	}
	
	/**
	 * Called once the fragment's preferences are set; rootKey is the key of a nested screen, or
	 * null for the root screen.
	 */
	public void initPreferences(@NonNull PreferencesFragment fragment, @Nullable String rootKey)
	{
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getContentId());
		setSupportActionBar(findViewById(R.id.preferences_toolbar));
		if(savedInstanceState == null)
		{
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.preferences, new PreferencesFragment())
					.commit();
		}
	}
	
	@Override
	public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref)
	{
		PreferencesFragment fragment = new PreferencesFragment();
		Bundle args = new Bundle();
		args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
		fragment.setArguments(args);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.preferences, fragment)
				.addToBackStack(pref.getKey())
				.commit();
		return true;
	}
	
	private static final Preference.OnPreferenceChangeListener summaryToValue = new Preference.OnPreferenceChangeListener()
	{
		@Override
		public boolean onPreferenceChange(Preference preference, Object value)
		{
			String text = value == null ? "" : value.toString();
			if(preference instanceof ListPreference)
			{
				// A list shows the entry of the value, not the value itself.
				ListPreference list = (ListPreference) preference;
				int index = list.findIndexOfValue(text);
				preference.setSummary(index >= 0 ? list.getEntries()[index] : null);
			}
			else
			{
				preference.setSummary(text);
			}
			return true;
		}
	};
	
	/**
	 * Keeps the summary showing the preference's value, starting with the value saved in the
	 * default SharedPreferences. A null preference (a key findPreference did not find) is ignored.
	 */
	protected static void bindPreferenceSummaryToValue(Preference preference)
	{
		if(preference == null || TextUtils.isEmpty(preference.getKey()))
		{
			return;
		}
		preference.setOnPreferenceChangeListener(summaryToValue);
		summaryToValue.onPreferenceChange(preference,
				PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
	}
	
	public static class PreferencesFragment extends PreferenceFragmentCompat
	{
		public PreferencesFragment()
		{
		}
		
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
		{
			XSettingsActivity activity = (XSettingsActivity) requireActivity();
			setPreferencesFromResource(activity.preferencesXmlId(), rootKey);
			activity.initPreferences(this, rootKey);
		}
	}
}
