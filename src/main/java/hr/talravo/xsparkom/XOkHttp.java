package hr.talravo.xsparkom;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp helpers shared by the resolvers and the upload.
 */
public class XOkHttp
{
	/**
	 * TLS only, with the compatible cipher suites next to the modern ones for older servers.
	 */
	public static OkHttpClient.Builder getCompatibleOkHttpClientBuilder()
	{
		return new OkHttpClient.Builder()
				.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS));
	}

	/**
	 * Allows plain http next to TLS.
	 */
	public static void applyClearTextConnection(OkHttpClient.Builder builder)
	{
		builder.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
	}

	/**
	 * async enqueues the call; otherwise it runs on this thread and the callback is called before
	 * returning.
	 */
	public static void executeRequest(OkHttpClient client, Request request, boolean async, Callback callback)
	{
		Call call = client.newCall(request);
		if (async)
		{
			call.enqueue(callback);
		}
		else
		{
			try
			{
				callback.onResponse(call, call.execute());
			}
			catch (IOException e)
			{
				callback.onFailure(call, e);
			}
		}
	}

	public static void safeCloseResponse(Response response)
	{
		if (response == null)
		{
			return;
		}
		try
		{
			response.close();
		}
		catch (Exception ignore)
		{
		}
	}
}
