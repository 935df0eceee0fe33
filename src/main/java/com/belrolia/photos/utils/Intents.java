/*
 * Static helpers that build Android intents to open web and store pages, send email, start
 * activities, show an app's settings page, and launch other apps or offer to download them. Most
 * launchers add FLAG_ACTIVITY_NEW_TASK and catch every Throwable, so a missing handler never
 * reaches the caller. launchOrIntroduceApp combines existApp and launchApp, and falls back to a
 * dialog whose positive button calls startMarketAppActivity. isIntentAvailable checks ahead of
 * time whether any activity would resolve an intent, without starting one.
 */
package com.belrolia.photos.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.belrolia.photos.R;

import java.util.List;

public class Intents {
	
	/**
	 * Picks the store page from the mivavan_store integer resource: 1 and 2 select fixed pages, any
	 * other value falls back to a page keyed by this app's package name.
	 */
	public static void openMivaVanStore(Context context){
		String storeUrl;
		switch(context.getResources().getInteger(R.integer.mivavan_store)){
		case 1:
			/*Amazon*/
			storeUrl = "http://m.vendor.example/amazon";
			break;
		case 2:
			/*Samsung*/
			storeUrl = "http://m.vendor.example/samsung";
			break;
		default:
			/*Google*/
			storeUrl = "http://m.vendor.example/play?" + context.getPackageName();
			break;
		}
		// The URL is opened through openUrl, so a store link with no handler is caught there
		// rather than thrown.
		openUrl(context, storeUrl);
	}
	
	/**
	 * Returns true only when startActivity returned without throwing. No NEW_TASK flag is added,
	 * so a context that is not an Activity may throw here and yield false.
	 */
	public static boolean startActivity(Context context, Class cls){
		boolean res = false;
		try{
			Intent intent = new Intent(context, cls);
			context.startActivity(intent);
			res = true;
		}catch(Throwable e){
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * The result comes back to this activity's onActivityResult under requestCode. Failures are
	 * only printed.
	 */
	public static boolean startActivity(Activity context, Class cls, int requestCode){
		try{
			Intent intent = new Intent(context, cls);
			context.startActivityForResult(intent, requestCode);
		}catch(Throwable e){
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * EXTRA_EMAIL expects a String array, so the single recipient is wrapped in a one-element
	 * array.
	 */
	public static void startEmailIntent(Context ctx, String email, String subject, String text) {
		try{
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("plain/text");
			it.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			it.putExtra(Intent.EXTRA_SUBJECT, subject);
			it.putExtra(Intent.EXTRA_TEXT, text);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(it);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	public static void startMarketAppActivity(Context context, String pkg){
		try {
			// common_market_app_pattern is a format string; getString fills it with pkg to form
			// the store URI.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.common_market_app_pattern, pkg)));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void openUrl(Context context, String url){
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Same as openUrl(Context, String) but reads the URL from a string resource. A missing
	 * resource throws inside the try and is only printed.
	 */
	public static void openUrl(Context context, int urlResId){
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(urlResId)));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void startMarketDevActivity(Context context, String dev){
		try{
			// Unlike the other launchers, a failure here is swallowed without printing.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.common_market_dev_pattern, dev)));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}catch(Throwable e){

		}
	}
	
	/**
	 * Only builds the intent and callers start it. ComponentName needs the full class name of an
	 * activity in pkg, and nothing checks that the intent resolves.
	 */
	public static Intent getLaunchIntent(String pkg, String activity){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(pkg, activity));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	public static void startMarketAppActivityForResult(Activity activity, String pkg, int id){
		try{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.common_market_app_pattern, pkg)));
			// No NEW_TASK flag is added here, because a new task would not deliver a result back
			// to this activity.
			activity.startActivityForResult(i, id);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	public static void showPackageDetail(Context context, String pkg){
		boolean launched = false;
		try {
			Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + pkg));
			context.startActivity(intent);
			launched = true;
		} catch(Throwable e){
			launched = false;
			e.printStackTrace();
		}
		
		// When the details action could not be started, falls back to the settings activity by
		// explicit class name, passing the package in the "pkg" extra.
		if (!launched){
			try {
				Intent intent = new Intent();
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra("pkg", pkg);
				context.startActivity(intent);
			} catch (Throwable u) { 
				u.printStackTrace();
			}
		}
	}
	
	public static boolean isIntentAvailable (Context context, String action, String mimetype, String scheme) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(action);
		if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(mimetype)){
			Uri fakeUrl = Uri.parse(scheme+"://hyper/faker");
			intent.setDataAndType(fakeUrl, mimetype);
		} else if (!TextUtils.isEmpty(scheme)){
			Uri fakeUrl = Uri.parse(scheme+"://hyper/faker");
			intent.setData(fakeUrl);
		} else if(!TextUtils.isEmpty(mimetype)){
			intent.setType(mimetype);
		}
		// MATCH_DEFAULT_ONLY limits results to activities with CATEGORY_DEFAULT, which is what
		// startActivity would resolve to.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	public static void launchOrIntroduceApp(final Activity activity, int titleId, int messageId, final int...pkg_ids){
		// Tries the packages in the given order and launches the first installed one; a launch
		// failure moves on to the next. If none launches, a dialog offers the store page instead.
		if(pkg_ids==null || pkg_ids.length==0) return;
		for (int pkg_id : pkg_ids){
			String pkg = activity.getString(pkg_id);
			if(existApp(activity, pkg)){
				try{
					launchApp(activity, pkg);
					return;
				}catch(Throwable t){}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(messageId)
			   .setTitle(titleId)
			   .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   dialog.dismiss();;
				   }
			   })
			   .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   // The download target is the first id in pkg_ids, whichever package the
					   // loop checked.
					   startMarketAppActivity(activity, activity.getString(pkg_ids[0]));
					   dialog.dismiss();;
				   }
			   });		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * getLaunchIntentForPackage returns null when the package has no launch activity. Callers wrap
	 * this call in a try, as launchOrIntroduceApp does.
	 */
	public static void launchApp(Context context, String pkg) throws PackageManager.NameNotFoundException, ActivityNotFoundException{
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(pkg);
		context.startActivity(intent);
	}
	
	public static boolean existApp(Context context, String pkg){
		boolean exists = false;
		final PackageManager packageManager = context.getPackageManager();
		try{
			// A missing package surfaces as NameNotFoundException, which leaves exists false.
			if(packageManager.getApplicationInfo(pkg, 0) != null){
				exists = true;
			}
		}catch(PackageManager.NameNotFoundException e){

		}

		return exists;
	}
}
