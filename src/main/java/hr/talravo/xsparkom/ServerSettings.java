package hr.talravo.xsparkom;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import hr.talravo.xspark.XApp;
import hr.talravo.xspark.XPreferences;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xspark.provider.ResourceDataResolver;

import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

public class ServerSettings extends XPreferences
{
	/**
	 * Shared instance; the timer tasks call refreshServers on this same object.
	 */
	static public final ServerSettings instance = new ServerSettings();

	/**
	 * A daemon timer, so a pending refresh does not keep the process alive; refreshServers
	 * replaces it because a cancelled Timer cannot schedule again.
	 */
	Timer refreshTimer = new Timer(true);

	/**
	 * doSave stores this as epoch milliseconds, so it must be set by doLoad or refreshServers
	 * before a save.
	 */
	Date scheduledRefresh;
	
	public Servers servers;
	
	@Override
	protected void doSave(SharedPreferences.Editor editor)
	{
		Gson gson = new Gson();
		editor.putString("servers", gson.toJson(servers));
		editor.putLong("nextServerRefresh", scheduledRefresh.getTime());
	}

	@Override
	public void loadDefaults()
	{
	}
	
	@Override
	protected void doLoad(SharedPreferences settings)
	{
		Gson gson = new Gson();
		String serversJson = null;
		try
		{
			// An absent key yields an empty JSON object, which leads to the bundled fallback below
			// when it carries no items.
			serversJson = settings.getString("servers", "{}");
			servers = gson.fromJson(new JsonParser().parse(serversJson), Servers.class);
		}
		catch (Exception e)
		{
			Log.d("APP", "Failed to load server list " + serversJson, e);
			// An empty Servers makes the check below load the bundled list instead.
			servers = new Servers();
		}
		// Fall back to the server list bundled with the app
		if (servers.items == null || servers.items.length == 0)
		{
			ResourceDataResolver resourceResolver = ResourceDataResolver.instance;
			serversJson = resourceResolver.getString("app://servers", "", "", null);
			servers = gson.fromJson(new JsonParser().parse(serversJson), Servers.class);
		}
		
		// A missing timestamp reads as 0, the epoch, which is before now, so the first run
		// refreshes immediately.
		long scheduleTimestamp = settings.getLong("nextServerRefresh", 0);
		scheduledRefresh = new Date(scheduleTimestamp);
		Date now = new Date();
		if (scheduledRefresh.before(now))
		{
			refreshServers(null);
		}
		else
		{
			// Otherwise the saved date is kept across restarts, so the refresh still happens at
			// the originally planned time.
			refreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					refreshServers(null);
				}
			}, scheduledRefresh);
		}
	}
	
	/**
	 * Kept in a field because getFile receives only a WeakReference; without this strong reference
	 * the callback could be collected before its download finishes.
	 */
	DataResolver.FileCallback listCallback;

	/**
	 * onComplete runs when the chain of attempts ends, whether a list was adopted or every
	 * location failed; it does not run if setting up the first request throws.
	 */
	public void refreshServers(final Runnable onComplete)
	{		
		try
		{
			OkHttpClient.Builder okHttpClientBuilder = XOkHttp.getCompatibleOkHttpClientBuilder();
			XOkHttp.applyClearTextConnection(okHttpClientBuilder);
			OkHttpClient okHttpClient = okHttpClientBuilder.build();
			final XCachedHttpDataResolver resolver = new XCachedHttpDataResolver(
					okHttpClient, XApp.context().getCacheDir(), "https://", true);
			
			// Tries each known server list location in turn until a valid list is received
			listCallback = new DataResolver.FileCallback() {

				// Index into the current servers.items of the location being tried; each retry
				// increments it before requesting the next entry.
				private int downloadIndex = 0;
				
				@Override
				public void updateFile(String path, File file)
				{
					if (file != null)
					{
						try
						{
							Gson gson = new Gson();
							Servers receivedServers;
							FileReader fileReader = new FileReader(file);
							try
							{
								receivedServers = gson.fromJson(fileReader, Servers.class);
							}
							finally
							{
								fileReader.close();
							}
							
							// A list without items counts as invalid: with three entries and index
							// 0, the next request goes to entry 1.
							if (receivedServers.items == null || receivedServers.items.length == 0)
							{
								Log.d("APP", "Invalid server list at " + servers.items[downloadIndex].servers + ", moving on to " + servers.items[downloadIndex + 1].servers);
								resolver.getFile(servers.items[++downloadIndex].servers, "", "", new WeakReference<DataResolver.FileCallback>(this));
							}
							else
							{
								// The new list replaces the one in memory only; nothing here saves
								// it to preferences.
								servers = receivedServers;
								if (onComplete != null)
								{
									onComplete.run();
								}
							}
						}
						catch (Exception e)
						{
							// A read or parse failure stops when no entry follows the current one;
							// otherwise the next location is tried.
							if (downloadIndex + 1 >= servers.items.length)
							{
								Log.d("APP", "Failed to parse server list");
								if (onComplete != null)
								{
									onComplete.run();
								}
							}
							else
							{
								Log.d("APP", "Could not parse server list from " + servers.items[downloadIndex].servers + ", moving on to " + servers.items[downloadIndex + 1].servers);
								resolver.getFile(servers.items[++downloadIndex].servers, "", "", new WeakReference<DataResolver.FileCallback>(this));
							}
						}
					}
					else
					{
						// A null file means the resolver could not download the list or had no
						// cache directory for it.
						if (downloadIndex + 1 < servers.items.length)
						{
							Log.d("APP", "Could not download server list from " + servers.items[downloadIndex].servers + ", moving on to " + servers.items[downloadIndex + 1].servers);
							resolver.getFile(servers.items[++downloadIndex].servers, "", "", new WeakReference<DataResolver.FileCallback>(this));
						}
						else
						{
							Log.d("APP", "Failed to download server list");
							if (onComplete != null)
							{
								onComplete.run();
							}
						}
					}
				}
			};
			
			// The chain starts at the first entry of the current list, so the list supplies the
			// locations of its own updates; an empty list throws here and is only logged.
			resolver.getFile(servers.items[0].servers, "", "", new WeakReference<DataResolver.FileCallback>(listCallback));
		}
		catch (Exception e)
		{
			Log.d("APP", "Failed to refresh servers", e);
		}
		
		// Rescheduling happens even when the request could not be started, so a failed refresh is
		// retried a week later.
		refreshTimer.cancel();
		GregorianCalendar calendar = new GregorianCalendar();
		// Moving the week field forward by one gives the same time of day seven days later.
		calendar.add(Calendar.WEEK_OF_MONTH, 1);
		scheduledRefresh = calendar.getTime();
		refreshTimer = new Timer(true);
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				refreshServers(null);
			}
		}, scheduledRefresh);
	}
}
