package hr.talravo.deep;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import hr.talravo.xspark.XActivity;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

/**
 * Launcher activity
 * Works together with branch.io initializing JSONObject params
 * if fails to resolve any deep link reverts to built-in fallback url
 * branch init ->(fallback)-> uri -> dispatch
 * Note to developer: IMPLEMENT doDispatch() doFallback()
 */
public class DeepSplashActivity extends XActivity {

	// properties used on activity creation
	protected boolean finishOnDispatch = true;
	protected boolean finishOnFallback = true;
	protected int timeout = 5 * 1000;

	// state variables to control process
	protected boolean branchProcessed = false;

	@Override
	protected void onStart() {
		super.onStart();
		Log.d( "XAPP", "Splash onStart" );
		// This runs on every start, not only on creation, so each return to the activity begins a
		// new Branch session attempt.
		branchInit( false );
	}

	@Override
	public void onNewIntent( Intent newIntent ) {
		super.onNewIntent( newIntent );
		Log.d( "XAPP", "Splash onNewIntent" );
		// branchInit reads getIntent(), so the new intent must replace the old one first.
		setIntent( newIntent ); // rewrite the startActivity intent
		branchInit( true );
	}

	private void branchInit( boolean reinit ) {
		// Reset so each init can dispatch or fall back exactly once.
		branchProcessed = false;
		final Uri data = getIntent().getData();
		Branch.BranchReferralInitListener listener = new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished( JSONObject referringParams, BranchError error ) {
				// The callback may arrive after the timeout fallback has already run; the
				// branchProcessed guards then ignore it.
				Log.d( "XAPP", "Branch init session branchProcessed " + Boolean.toString( branchProcessed ) );
				if ( error == null ) {
					Log.d( "XAPP", "REFERRING PARAMS " + referringParams.toString() );
					branchDispatch( referringParams );
				} else {
					Log.i( "XAPP", error.getMessage() );
					branchFallback( data );
				}
			}
		};
		// 1. branch provides referring parameters by itself
		if ( data == null ) {
			Branch.sessionBuilder( this )
				.withCallback( listener )
				.init();
		}
		// 2. deep link with navigation params parcel bypasses branch
		else {
			String url = data.toString();
			Log.d( "XAPP", "DATA INIT SESSION " + url );
			// Parcel links skip Branch. The fallback dispatches parseUri(data), giving root
			// "editions" plus the parcel query value.
			if ( url.startsWith( "https://velradex.app.link/editions?parcel=" ) ||
                url.startsWith( "https://velradex-alternate.app.link/editions?parcel=" ) ) {
				branchProcessed = false;
				branchFallback( data );
			} else if ( reinit ) {
				Branch.sessionBuilder( this )
					.withCallback( listener )
					.withData( data )
					.reInit();
			} else {
				Branch.sessionBuilder( this )
					.withCallback( listener )
					.withData( data )
					.init();
			}
		}
		// if timeout is set
		if ( timeout > 0 ) {
			// This is the safety net if Branch never calls back. It does nothing once dispatch or
			// fallback has set branchProcessed.
			new Handler().postDelayed( new Runnable() {
				public void run() {
					if ( branchProcessed == false ) {
						Log.i( "XAPP", "Splash Branch timed out" );
						branchFallback( data );
					}
				}
			}, timeout );
		}
	}

	private void branchFallback( Uri data ) {
		if ( branchProcessed == false ) {
			if ( data != null ) { // dispatch params parsed from the uri
				JSONObject referringParams = Deep.parseUri( data );
				Log.d( "XAPP", "FALLBACK PARAMS " + referringParams.toString() );
				branchDispatch( referringParams );
			} else { // no branch referring params present
				// Set before doFallback so a later callback or timeout cannot run dispatch or
				// fallback again.
				branchProcessed = true; // stop fallback effects toggling
				doFallback();
				if ( finishOnFallback == true ) {
					finish(); // close self if fallback is called
				}
			}
		}
	}

	private void branchDispatch( JSONObject referringParams ) {
		if ( branchProcessed == false ) {
			// Set before doDispatch so callback, timeout and fallback produce at most one dispatch
			// per init.
			branchProcessed = true;
			doDispatch( referringParams );
			if ( finishOnDispatch ) {
				finish(); // close self when dispatched
			}
		}
	}

	/**
	 * Processing of referring session params by user space
	 * MUST BE OVERWRITTEN BY USER SPACE IMPLEMENTATION!
	 *
	 * @param referringParams JSONObject with session referring params
	 */
	protected void doDispatch( JSONObject referringParams ) {
	}

	/**
	 * Callback used when no referring params are available
	 * Meant to be overridden by user space implementation
	 */
	protected void doFallback() {
	}
}
