/*
 * Finds every installed app that answers the shared PIVOT service action and works with the
 * content provider each of those packages exposes, so that apps embedding the same SDK can choose
 * one service, share API keys and keep cached configuration in step. Most methods follow one path:
 * queryServices lists the services, getPackageInfo with GET_PROVIDERS plus findPresageProvider
 * gives the provider authority, and a ContentResolverWrapper queries or updates a table addressed
 * by PresageProvider.getUri. Failures are caught and logged per package, so one broken app does
 * not end the loop. findRunningService relies on findBestService to decide which duplicate service
 * keeps running, while syncApiKey, updateProfig and clearCache rewrite tables in every discovered
 * provider.
 */
package io.presage.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import io.presage.provider.PresageProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers, and TAG is the only state they share.
 */
public class ServiceUtils {

	public static final String TAG = "LeonaHeidern";

	/**
	 * Chooses one service among all apps exposing the PIVOT action. A candidate needs an SDK build
	 * of 100 or more, because only then is an API key read, and a key that parses as a non-zero
	 * int. Candidates whose provider reports data opt-in value 1 are preferred, and within the
	 * chosen group the highest SDK build wins. Example: A has build 120 with opt-in 1 and B has
	 * build 130 with opt-in 0, so A is returned. If neither had opt-in, B would be returned from
	 * the backup map. Returns null when no candidate qualifies.
	 */
	public static ServiceInfo findBestService(Context context) {
		if (context == null) {
			return null;
		} else if (context.getContentResolver() == null) {
			return null;
		}

		List<ResolveInfo> presageServices = queryServices(context,
				"io.presage.PresageService.PIVOT");

		if (presageServices == null) {
			return null;
		}

		// Candidates are grouped by SDK build. This map holds only candidates with data opt-in,
		// and the backup map holds every candidate that has a valid key.
		Map<Integer, List<ServiceInfo>> services = new HashMap<Integer, List<ServiceInfo>>();
		Map<Integer, List<ServiceInfo>> backupServices = new HashMap<Integer, List<ServiceInfo>>();
		io.presage.provider.ContentResolverWrapper resolver = new io.presage.provider.ContentResolverWrapper(
				context.getContentResolver());
		for (ResolveInfo resInfo : presageServices) {

			PackageInfo packageInfo;

			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						resInfo.serviceInfo.packageName,
						PackageManager.GET_PROVIDERS);

				// If the package has no matching provider this is null, the authority access below
				// throws, and the outer catch logs and skips the package.
				ProviderInfo providerInfo = findPresageProvider(packageInfo);

				Cursor cursor = resolver.query(PresageProvider.getUri(
						PresageProvider.Table.SDK_BUILD,
						providerInfo.authority), null, null, null, null);

				// A null cursor gets exactly one retry with the same URI before the package is
				// treated as unreadable.
				if (cursor == null) {
					Uri uri = PresageProvider.getUri(PresageProvider.Table.SDK_BUILD,
							providerInfo.authority);
					cursor = resolver.query(uri, null, null, null, null);
				}
				int sdkBuild = -1;
				if (cursor != null) {
					try {
						// The last row is taken as the current value, and -1 remains the marker
						// for "no row".
						if (cursor.moveToLast()) {
							sdkBuild = cursor.getInt(cursor
									.getColumnIndex("sdkbuild"));
						}
					} finally {
						cursor.close();
					}
				}
				if (sdkBuild == -1) {
					Logger.debug(TAG, "can not get sdk build version");
					continue;
				}

				String apiKey = null;

				// Builds below 100 never read a key here, so apiKey stays null and the package is
				// dropped at the empty-key check below.
				if (sdkBuild >= 100) {
					String[] projection = { "apikey" };
					// The selection restricts rows to the provider's own package. The package name
					// is embedded in double quotes rather than passed as a selection argument.
					String selection = "package"
							+ " = \"" + providerInfo.packageName + "\"";

					cursor = resolver.query(
							PresageProvider.getUri(
									PresageProvider.Table.APIKEY,
									providerInfo.authority), projection,
							selection, null, null);

					if (cursor == null) {
						Uri uri = PresageProvider
								.getUri(
										PresageProvider.Table.APIKEY,
										providerInfo.authority);
						cursor = resolver.query(uri, projection, selection, null,
								null);
					}

					if (cursor != null) {
						try {
							if (cursor.moveToLast()) {
								apiKey = cursor
										.getString(cursor
												.getColumnIndex("apikey"));
							}
						} finally {
							cursor.close();
						}
					}
				}

				if (apiKey == null || apiKey.isEmpty()) {
					continue;
				}

				// The key must be numeric. For example, "0" is rejected as zero and "abc" throws
				// NumberFormatException, and both cases skip the package.
				try {
					int ikey = Integer.parseInt(apiKey);

					if (ikey == 0) {
						Logger.debug(TAG, "api key is 0");
						continue;
					}
				} catch (Exception ex) {
					Logger.debug(TAG, "invalid api key");
					continue;
				}

				int dataOptinAboveV21 = 0;
				Integer dataOptin = null;
				cursor = resolver
						.query(PresageProvider
								.getUri(PresageProvider.Table.DATA_OPTIN_ABOVE_V_2_1,
										providerInfo.authority), null, null,
								null, null);
				if (cursor == null) {
					Uri uri = PresageProvider
							.getUri(PresageProvider.Table.DATA_OPTIN_ABOVE_V_2_1,
									providerInfo.authority);
					cursor = resolver.query(uri, null, null, null, null);
				}
				if (cursor != null) {
					// Only an opt-in row whose value is exactly 1 qualifies. When no row exists,
					// dataOptin stays null and the service goes only to the backup map.
					if (cursor.moveToLast()) {
						dataOptin = cursor.getInt(cursor
								.getColumnIndex("v"));
						dataOptinAboveV21 = dataOptin;
					}
					cursor.close();
				}

				if (dataOptin != null && dataOptinAboveV21 == 1) {
					if (!services.containsKey(sdkBuild)) {
						services.put(sdkBuild, new ArrayList<ServiceInfo>());
					}
					services.get(sdkBuild).add(resInfo.serviceInfo);
				}

				// Every package that reaches this point is a fallback candidate, whatever its
				// opt-in value.
				if (!backupServices.containsKey(sdkBuild)) {
					backupServices.put(sdkBuild, new ArrayList<ServiceInfo>());
				}
				backupServices.get(sdkBuild).add(resInfo.serviceInfo);

			} catch (Exception e) {
				Logger.error(
						TAG,
						"the package name ("
								+ resInfo.serviceInfo.packageName
								+ ") is not found or is dead", e);
			}
		}

		// The opt-in group wins whenever it is non-empty. Only when no candidate opted in does the
		// highest build among backups decide.
		if (services.isEmpty()) {
			if (backupServices.isEmpty()) {
				Logger.info(TAG, "no app is with apikey :(");
				return null;
			}
			Logger.info(TAG, "none data optin");

			// Collections.max picks the highest SDK build key. Lists in these maps always hold at
			// least one entry, so pickFirstService never receives an empty list from here.
			List<ServiceInfo> serviceList = backupServices.get(Collections
					.max(backupServices.keySet()));

			return pickFirstService(serviceList);
		}

		List<ServiceInfo> serviceList = services.get(Collections.max(services
				.keySet()));

		return pickFirstService(serviceList);
	}

	/**
	 * Breaks ties between services of the same build by sorting the list in place by package name
	 * and returning the lexicographically smallest. Example: a list with "com.b" and "com.a"
	 * returns "com.a" and leaves the list reordered. Returns null for a null list and throws on an
	 * empty one.
	 */
	public static ServiceInfo pickFirstService(List<ServiceInfo> serviceList) {
		if (serviceList == null) {
			return null;
		}

		Collections.sort(serviceList, new Comparator<ServiceInfo>() {
			@Override
			public int compare(ServiceInfo lhs, ServiceInfo rhs) {
				return lhs.packageName.compareTo(rhs.packageName);
			}
		});

		return serviceList.get(0);
	}

	/**
	 * Resolves the services for the given action with no flags. A RuntimeException from the
	 * package manager is logged and turned into null, so each caller treats null as "nothing to
	 * do".
	 */
	public static List<ResolveInfo> queryServices(Context context,
			String action) {
		List<ResolveInfo> services = null;

		try {
			services = context.getPackageManager().queryIntentServices(
					new Intent(action), 0);
		} catch (RuntimeException e) {
			Logger.error(TAG, "can not query presage service", e);
			services = null;
		}

		return services;
	}

	/**
	 * Returns the application meta-data Bundle of a package and never returns null. An unknown
	 * package, an application without meta-data, or any exception all yield an empty Bundle. This
	 * lets callers read "presage_key" without checking for null.
	 */
	public static Bundle getMetaData(Context context, String packageName) {
		Bundle result = new Bundle();

		try {
			// meta-data of the package's application
			PackageManager pm = context.getPackageManager();
			result = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA).metaData;

			if (result == null) {
				result = new Bundle();
			}
		} catch (Exception e) {
			result = new Bundle();
		}

		return result;
	}

	/**
	 * Matches running services by class name only, so the same service class from several packages
	 * can match. With zero matches it returns null, and with one match it returns that match. With
	 * more than one, it asks findBestService for the winner and stops every matching service whose
	 * component differs. It returns the winner's running entry, or null if the winner is not among
	 * the matches. If findBestService returns null, nothing is stopped.
	 */
	public static ActivityManager.RunningServiceInfo findRunningService(
			Context context, String serviceName) {
		if (serviceName == null) {
			return null;
		}

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> matchingServices = new ArrayList<ActivityManager.RunningServiceInfo>();
		try {
			// Integer.MAX_VALUE asks for all running services without a cap. Any exception here
			// ends the method with null before anything is stopped.
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager
					.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo info : serviceList) {
				String className = info.service.getClassName();

				if (serviceName.equals(className)) {
					matchingServices.add(info);
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage(), e);
			return null;
		}

		if (matchingServices.size() == 0) {
			return null;
		} else if (matchingServices.size() == 1) {
			return matchingServices.get(0);
		}

		Logger.info(TAG, "there are more than one running service -> not good");

		ServiceInfo bestService = findBestService(context);

		if (bestService == null) {
			return null;
		}

		// ServiceInfo.name holds the class name, so the package plus the class identify the
		// winning component exactly.
		ComponentName bestComponentName = new ComponentName(bestService.packageName, bestService.name);

		ActivityManager.RunningServiceInfo best = null;

		for (ActivityManager.RunningServiceInfo service : matchingServices) {
			if (!service.service.equals(bestComponentName)) {
				Intent serviceIntent = new Intent();
				serviceIntent.setComponent(service.service);
				context.stopService(serviceIntent);
			} else {
				best = service;
			}
		}

		return best;
	}

	/**
	 * Reads every row of this app's own APIKEY table and returns the keys, with this app's own key
	 * or keys moved to the front. Example: rows (x, k1), (self, k2), (y, k3) give [k2, k1, k3].
	 * Rows with a null package are skipped. When the cursor cannot be obtained, the result is an
	 * empty array. Null is returned only for a null context.
	 */
	public static String[] getApiKeys(Context context) {
		if (context == null) {
			return null;
		}

		io.presage.provider.ContentResolverWrapper resolver = new io.presage.provider.ContentResolverWrapper(
				context.getContentResolver());

		List<String> result = new ArrayList<String>();

		Cursor cursor = resolver.query(
				PresageProvider.getUri(PresageProvider.Table.APIKEY,
						PresageProvider.getAuthority(context)), null, null, null, null);
		if (cursor == null) {
			Uri uri = PresageProvider
					.getUri(PresageProvider.Table.APIKEY,
							PresageProvider.getAuthority(context));
			cursor = resolver.query(uri, null, null, null, null);
		}

		if (cursor != null) {

			while (cursor.moveToNext()) {
				String packageName = cursor.getString(cursor.getColumnIndex("package"));
				String apiKey = cursor.getString(cursor.getColumnIndex("apikey"));

				if (packageName == null || context.getPackageName() == null) {
					continue;
				} else if (context.getPackageName().equals(packageName)) {
					// Inserting at index 0 keeps own-package keys first. If several own rows
					// exist, the one read last ends up at the front.
					result.add(0, apiKey);
				} else {
					result.add(apiKey);
				}

			}

			cursor.close();
		}

		return result.toArray(new String[result.size()]);
	}

	/**
	 * Builds an array with one SDK version string per discovered service, in query order, and
	 * swaps this app's own version into slot 0. Example: services [p1, self, p2] with versions v1,
	 * vs, v2 become [vs, v1, v2]. Slots stay null for packages whose version could not be read,
	 * and the array length always equals the service count.
	 */
	public static String[] getSdkVersions(Context context) {
		if (context == null) {
			return null;
		}
		io.presage.provider.ContentResolverWrapper resolver = new io.presage.provider.ContentResolverWrapper(
				context.getContentResolver());

		List<ResolveInfo> presageServices = queryServices(context,
				"io.presage.PresageService.PIVOT");

		if (presageServices == null) {
			return null;
		}

		String[] result = new String[presageServices.size()];

		int i = 0;
		for (ResolveInfo resInfo : presageServices) {
			PackageInfo packageInfo;
			Cursor cursor = null;

			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						resInfo.serviceInfo.packageName,
						PackageManager.GET_PROVIDERS);
				ProviderInfo providerInfo = findPresageProvider(packageInfo);
				String sdkVersion = null;

				cursor = resolver.query(PresageProvider.getUri(
						PresageProvider.Table.SDK_VERSION,
						providerInfo.authority), null, null, null, null);

				if (cursor == null) {
					Uri uri = PresageProvider
							.getUri(PresageProvider.Table.SDK_VERSION,
									providerInfo.authority);
					cursor = resolver.query(uri, null, null, null, null);
				}

				if (cursor != null) {
					if (cursor.moveToLast()) {
						sdkVersion = cursor
								.getString(cursor
										.getColumnIndex("sdkversion"));
					}
					cursor.close();
				}

				// When this app's package is not at index 0, the value already in slot 0 moves to
				// the current slot, so no earlier entry is lost.
				if (packageInfo.packageName.equals(context.getPackageName())) {
					if (i != 0) {
						String tmp = result[0];
						result[0] = sdkVersion;
						result[i] = tmp;
					} else {
						result[i] = sdkVersion;
					}
				} else {
					result[i] = sdkVersion;
				}

			} catch (Exception e) {
				Logger.error(
						TAG,
						"the package name ("
								+ resInfo.serviceInfo.packageName
								+ ") is not found or is dead", e);
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						Logger.error(TAG, "cursor close error", e);
					}
				}
			}

			// The counter advances even after a caught failure, which keeps each slot aligned with
			// its service's position.
			i++;
		}

		return result;
	}

	/**
	 * Finds the provider whose class name equals the provider class's canonical name. Returns null
	 * when the package declares no providers or none match, and callers depend on their catch
	 * blocks to handle that case.
	 */
	public static ProviderInfo findPresageProvider(PackageInfo packageInfo) {
		ProviderInfo[] providers = packageInfo.providers;
		if (providers != null) {
			for (ProviderInfo providerInfo : providers) {
				if (providerInfo.name.equals(PresageProvider.class
						.getCanonicalName())) {
					return providerInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Writes the given aaid as a key/value row into the AAID table of every discovered provider. A
	 * failure in one package is logged and does not stop the others.
	 */
	public static void saveAaid(Context context, String aaid) {
		if (context == null) {
			return;
		}
		io.presage.provider.ContentResolverWrapper resolver = new io.presage.provider.ContentResolverWrapper(
				context.getContentResolver());

		List<ResolveInfo> presageServices = queryServices(context,
				"io.presage.PresageService.PIVOT");

		if (presageServices == null) {
			return;
		}

		for (ResolveInfo resInfo : presageServices) {
			PackageInfo packageInfo;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						resInfo.serviceInfo.packageName,
						PackageManager.GET_META_DATA
								+ PackageManager.GET_PROVIDERS);
				ProviderInfo providerInfo = findPresageProvider(packageInfo);

				ContentValues cv = new ContentValues();

				cv.put("k", "aaid");
				cv.put("v", aaid);

				resolver.update(PresageProvider.getUri(
						PresageProvider.Table.AAID,
						providerInfo.authority), cv, null, null);
			} catch (Exception e) {
				Logger.error(
						TAG,
						"the package name ("
								+ resInfo.serviceInfo.packageName
								+ ") is not found or is dead", e);
			}
		}
	}

	/**
	 * For each discovered package, this finds the package's API key and then the first profig
	 * carrying the same key. It writes that profig's fields into the package's provider tables,
	 * and a package with no matching profig is left untouched. Builds below 100 take the key from
	 * the manifest meta-data "presage_key", while later builds take it from the provider's APIKEY
	 * row for the package.
	 */
	public static void updateProfig(Context context,
			List<io.presage.model.profig.Profig> profigs,
			String profigRawJsonString) {
		if (context == null) {
			return;
		}

		io.presage.provider.ContentResolverWrapper resolver = new io.presage.provider.ContentResolverWrapper(
				context.getContentResolver());

		List<ResolveInfo> presageServices = queryServices(context,
				"io.presage.PresageService.PIVOT");

		if (presageServices == null) {
			return;
		}

		for (ResolveInfo resInfo : presageServices) {
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(resInfo.serviceInfo.packageName,
								PackageManager.GET_META_DATA
										+ PackageManager.GET_PROVIDERS);
				ProviderInfo providerInfo = findPresageProvider(packageInfo);

				// -1 stays as the marker when the build cannot be read, and such packages are
				// skipped before any key lookup.
				int sdkBuild = -1;
				Cursor cursor = null;
				try {
					cursor = resolver.query(PresageProvider.getUri(
							PresageProvider.Table.SDK_BUILD,
							providerInfo.authority), null, null, null, null);

					if (cursor == null) {
						Uri uri = PresageProvider.getUri(
								PresageProvider.Table.SDK_BUILD,
								providerInfo.authority);
						cursor = resolver.query(uri, null, null, null, null);
					}

					if (cursor != null) {
						if (cursor.moveToLast()) {
							sdkBuild = cursor
									.getInt(cursor
											.getColumnIndex("sdkbuild"));
						}
						cursor.close();
					}
				} catch (Exception e) {
					Logger.error(TAG, "can not get sdk build version", e);
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e) {
							Logger.error(TAG, "cursor close error", e);
						}
					}
				}

				if (sdkBuild == -1) {
					Logger.debug(TAG, "can not get sdk build version");
					continue;
				}

				String apiKey = null;

				if (sdkBuild < 100) {
					// api key from android manifest
					Bundle metaData = getMetaData(context, resInfo.serviceInfo.packageName);
					if (metaData != null) {
						Object tmp = metaData.get("presage_key");
						apiKey = tmp != null ? tmp.toString() : null;
					}
				} else {
					// api key from presage content provider
					String[] projection = { "apikey" };
					String selection = "package"
							+ " = \"" + providerInfo.packageName + "\"";
					cursor = null;
					try {
						cursor = resolver
								.query(PresageProvider.getUri(
												PresageProvider.Table.APIKEY,
												providerInfo.authority),
										projection, selection, null, null);
						if (cursor == null) {
							Uri uri = PresageProvider
									.getUri(PresageProvider.Table.APIKEY,
											providerInfo.authority);
							cursor = resolver.query(uri, projection, selection,
									null, null);
						}

						if (cursor != null) {
							if (cursor.moveToLast()) {
								apiKey = cursor
										.getString(cursor
												.getColumnIndex("apikey"));
							}
							cursor.close();
						}
					} catch (Exception e) {
						Logger.error(TAG, "can not get api key ", e);
					} finally {
						if (cursor != null) {
							try {
								cursor.close();
							} catch (Exception e) {
								Logger.error(TAG, "cursor close error", e);
							}
						}
					}
				}

				if (apiKey == null || apiKey.isEmpty()) {
					continue;
				}

				// Only the first profig whose key matches is applied. A null profigs list or a
				// profig with a null key throws, and the outer catch logs the error and moves to
				// the next package.
				for (io.presage.model.profig.Profig profig : profigs) {
					if (profig.getApiKey().equals(apiKey)) {
						ContentValues apiKeyCv = new ContentValues();

						apiKeyCv.put("k",
								"apikey");
						apiKeyCv.put("v",
								profig.getApiKey());
						resolver.update(
								PresageProvider.getUri(
										PresageProvider.Table.MY_PROFIG_APIKEY,
										providerInfo.authority), apiKeyCv,
								null, null);

						ContentValues dataOptinAboveV21Cv = new ContentValues();

						dataOptinAboveV21Cv
								.put("k",
										"data_optin_v21");
						dataOptinAboveV21Cv.put("v",
								profig.isDataOptin());
						resolver.update(
								PresageProvider.getUri(
										PresageProvider.Table.DATA_OPTIN_ABOVE_V_2_1,
										providerInfo.authority),
								dataOptinAboveV21Cv, null, null);

						// The ads timeout is written only when ads settings exist and the timeout
						// is positive, so a zero or missing timeout leaves the stored value as it
						// was.
						if (profig.getAds() != null && profig.getAds().getTimeout() > 0.0F) {
							ContentValues adsTimeoutCv = new ContentValues();
							adsTimeoutCv.put("k",
									"ads_timeout");
							adsTimeoutCv.put("v",
									profig.getAds().getTimeout());
							resolver.update(
									PresageProvider.getUri(
											PresageProvider.Table.ADS_TIMEOUT,
											providerInfo.authority),
									adsTimeoutCv, null, null);
						}

						ContentValues rawJsonCv = new ContentValues();
						rawJsonCv.put("k", "raw_string");
						rawJsonCv.put("v", profigRawJsonString);
						resolver.update(
								PresageProvider.getUri(
										PresageProvider.Table.PROFIG_JSON,
										providerInfo.authority),
								rawJsonCv, null, null);

						// Opt-ins are stored as separate boolean flags, each derived from whether
						// the profig's opt-in list contains the name.
						boolean isLaunchOptin = profig.getOptins().contains(
								"launch");

						ContentValues launchOptinCv = new ContentValues();
						launchOptinCv.put("k",
								"launch_optin");
						launchOptinCv.put("v",
								isLaunchOptin);

						resolver.update(
								PresageProvider.getUri(
										PresageProvider.Table.LAUNCH_OPTIN,
										providerInfo.authority), launchOptinCv,
								null, null);

						boolean isAdsOptin = profig.getOptins().contains(
								"ads");

						ContentValues adsOptinCv = new ContentValues();
						adsOptinCv.put("k",
								"ads_optin");
						adsOptinCv.put("v",
								isAdsOptin);

						resolver.update(
								PresageProvider.getUri(
										PresageProvider.Table.ADS_OPTIN,
										providerInfo.authority), adsOptinCv,
								null, null);
						break;
					}
				}
			} catch (Exception e) {
				Logger.error(TAG, "error in updateCacheProfig", e);
			}
		}
	}

	/**
	 * Pairs a package's API key with the time it was last set, so syncApiKey can keep the newest
	 * key when several sources report the same package.
	 */
	private static class ApiKeyInfo {
		public String apiKey;
		public long updateTime;
	}

	/**
	 * Deletes the PROFIG table in every discovered provider. It then removes from the local
	 * "presage" preferences each key starting with "CS" or "timing", and keeps all other
	 * preferences.
	 */
	public static void clearCache(Context context) {
		if (context == null) {
			return;
		}

		io.presage.provider.ContentResolverWrapper resolver = new io.presage.provider.ContentResolverWrapper(
				context.getContentResolver());

		List<ResolveInfo> presageServices = queryServices(context,
				"io.presage.PresageService.PIVOT");

		if (presageServices != null) {
			for (ResolveInfo resInfo : presageServices) {
				try {
					PackageInfo packageInfo = context.getPackageManager()
							.getPackageInfo(resInfo.serviceInfo.packageName,
									PackageManager.GET_META_DATA
											+ PackageManager.GET_PROVIDERS);
					ProviderInfo providerInfo = findPresageProvider(packageInfo);

					if (providerInfo == null) {
						continue;
					}

					Uri uri = PresageProvider
							.getUri(PresageProvider.Table.PROFIG,
									providerInfo.authority);

					if (uri == null) {
						continue;
					}

					resolver.delete(uri, null, null);
				} catch (Exception e) {
					Logger.error(TAG, "the package name ("
							+ resInfo.serviceInfo.packageName
							+ ") is not found or is dead", e);
				}
			}
		}

		SharedPreferences prefs = context.getSharedPreferences(
				"presage", Context.MODE_PRIVATE);
		if (prefs == null) {
			return;
		}

		// Removals are queued on one editor while looping over the getAll snapshot, so the map is
		// not changed during iteration. commit writes them synchronously in a single step.
		Map<String, ?> prefsAll = prefs.getAll();

		if (prefsAll == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, ?> entry : prefsAll.entrySet()) {
			String key = entry.getKey();
			if (key == null) {
				continue;
			}
			if (key.startsWith("CS") || key.startsWith("timing")) {
				editor.remove(key);
			}
		}

		editor.commit();
	}

	/**
	 * Merges API keys from all discovered apps and writes the merged set back into every provider
	 * of build 100 or more. The merge has three phases: collect keys per package, drop packages
	 * that no longer offer the service, and rewrite each provider. During the rewrite, a provider
	 * whose own key differs from the key stored in its MY_PROFIG_APIKEY table has its PROFIG table
	 * deleted, so stale configuration is not reused after a key change.
	 */
	public static void syncApiKey(Context context) {
		if (context == null) {
			return;
		}

		io.presage.provider.ContentResolverWrapper resolver = new io.presage.provider.ContentResolverWrapper(
				context.getContentResolver());

		PackageManager packageManager;
		try {
			packageManager = context.getPackageManager();
		} catch (Exception exception) {
			Logger.error(TAG,
					"the PackageManager is not found or is dead", exception);
			return;
		}

		if (packageManager == null) {
			return;
		}

		Logger.info(TAG, "sync api key");

		List<ResolveInfo> presageServices = queryServices(context, "io.presage.PresageService.PIVOT");

		if (presageServices == null) {
			return ;
		}

		// Only packages with build 100 or more land in this list, so only their providers are
		// rewritten later.
		List<ResolveInfo> providerServices = new ArrayList<ResolveInfo>();

		/* api keys by package name, from meta-data or from the content providers */
		Map<String, ApiKeyInfo> apiKeysByPackage = new HashMap<String, ApiKeyInfo>();

		for (ResolveInfo resInfo : presageServices) {
			PackageInfo packageInfo;
			try {
				packageInfo = packageManager.getPackageInfo(resInfo.serviceInfo.packageName, PackageManager.GET_PROVIDERS);
				ProviderInfo providerInfo = findPresageProvider(packageInfo);

				int sdkBuild = -1;
				Cursor cursor = null;
				try {
					cursor = resolver.query(PresageProvider.getUri(PresageProvider.Table.SDK_BUILD, providerInfo.authority), null, null,
							null, null);

					if (cursor == null) {
						Uri uri = PresageProvider.getUri(PresageProvider.Table.SDK_BUILD, providerInfo.authority);
						cursor = resolver.query(uri, null, null, null, null);
					}

					if (cursor != null) {
						if (cursor.moveToLast()) {
							sdkBuild = cursor.getInt(cursor.getColumnIndex("sdkbuild"));
						}
						cursor.close();
					}
				} catch (Exception exception) {
					Logger.error(TAG, "can not get sdk build version", exception);
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e) {
							Logger.error(TAG, "cursor close error", e);
						}
					}
				}

				if (sdkBuild == -1) {
					Logger.debug(TAG, "can not get sdk build version");
					continue;
				}
				// Manifest keys are stamped with the current time and stored with an unconditional
				// put, which replaces any entry collected earlier for the same package.
				if (sdkBuild < 100) {
					String appPackageName = resInfo.serviceInfo.packageName;
					// api key from android manifest
					Bundle metaData = getMetaData(context, appPackageName);
					if (metaData != null) {
						Object tmp = metaData.get("presage_key");
						String key = tmp != null ? tmp.toString() : null;

						if (key != null && !key.isEmpty()) {
							ApiKeyInfo apiKeyInfo = new ApiKeyInfo();
							apiKeyInfo.apiKey = key;
							apiKeyInfo.updateTime = System.currentTimeMillis();
							apiKeysByPackage.put(appPackageName, apiKeyInfo);
						}
					}
				} else {
					providerServices.add(resInfo);

					cursor = null;
					try {
						cursor = resolver.query(PresageProvider.getUri(PresageProvider.Table.APIKEY, providerInfo.authority), null, null, null, null);

						if (cursor == null) {
							Uri uri = PresageProvider.getUri(PresageProvider.Table.APIKEY, providerInfo.authority);
							cursor = resolver.query(uri, null, null, null, null);
						}

						if (cursor != null) {
							// One provider can list keys for many packages, so rows from all
							// providers merge here. Example: X with key k1 at time 100 from one
							// provider and X with key k2 at time 200 from another keeps k2. On
							// equal times the first key seen stays.
							while (cursor.moveToNext()) {
								ApiKeyInfo apiKeyInfo = new ApiKeyInfo();
								String packageName = cursor.getString(cursor.getColumnIndex("package"));
								apiKeyInfo.apiKey = cursor.getString(cursor.getColumnIndex("apikey"));
								apiKeyInfo.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));

								// first key seen for this package
								if (!apiKeysByPackage.containsKey(packageName)) {
									apiKeysByPackage.put(packageName, apiKeyInfo);
								// known package, keep the most recently updated key
								} else if (apiKeyInfo.updateTime > apiKeysByPackage.get(packageName).updateTime) {
									apiKeysByPackage.put(packageName, apiKeyInfo);
								}
							}
							cursor.close();
						}
					} catch (Exception e) {
						Logger.error(TAG, "the package name ("
								+ resInfo.serviceInfo.packageName
								+ ") is not found or is dead", e);
					} finally {
						if (cursor != null) {
							try {
								cursor.close();
							} catch (Exception e) {
								Logger.error(TAG, "cursor close error", e);
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.error(
						TAG,
						"the package name ("
								+ resInfo.serviceInfo.packageName
								+ ") is not found or is dead", e);
			}
		}

		if (apiKeysByPackage.isEmpty()) {
			return ;
		}

		// The explicit iterator is needed because entries are removed during the loop, and
		// removing through the map would throw ConcurrentModificationException.
		Iterator<Map.Entry<String, ApiKeyInfo>> entryIterator = apiKeysByPackage.entrySet().iterator();

		while (entryIterator.hasNext()) {
			Map.Entry<String, ApiKeyInfo> entry = entryIterator
					.next();

			boolean isInstalled = false;
			// A package counts as installed only if it is among the services found by this call's
			// query.
			for (ResolveInfo resInfo : presageServices) {
				if (resInfo.serviceInfo != null
						&& entry.getKey().equals(
								resInfo.serviceInfo.packageName)) {
					isInstalled = true;
					break;
				}
			}

			if (!isInstalled) {
				Logger.info(TAG, entry.getKey()
						+ " already uninstalled");
				entryIterator.remove();
			}
		}

		// For every newer-build provider, rows for packages no longer kept are deleted first. Each
		// kept entry is then passed to the provider's update with no selection, and how the
		// provider matches the row is left to its implementation.
		for (ResolveInfo resInfo : providerServices) {
			PackageInfo packageInfo;
			try {
				packageInfo = context
						.getPackageManager()
						.getPackageInfo(
								resInfo.serviceInfo.packageName,
								PackageManager.GET_PROVIDERS);
				ProviderInfo providerInfo = findPresageProvider(packageInfo);

				Uri uri = PresageProvider.getUri(PresageProvider.Table.APIKEY, providerInfo.authority);
				if (uri == null) {
					uri = PresageProvider.getUri(PresageProvider.Table.APIKEY, providerInfo.authority);
				}

				if (uri == null) {
					continue;
				}

				// delete the rows of packages that are no longer installed
				Cursor cursor = resolver.query(uri, new String[] { "package" }, null, null, null);

				if (cursor != null) {
					try {
						while (cursor.moveToNext()) {
							String packageName = cursor.getString(cursor.getColumnIndex("package"));
							if (!apiKeysByPackage.containsKey(packageName)) {
								Logger.error(TAG, packageName + " is already uninstalled");
								// The package is passed as a selection argument, so its value is
								// bound rather than inserted into the SQL text.
								resolver.delete(uri, "package" + " = ?", new String[] { packageName });
							}
						}
					} finally {
						cursor.close();
					}
				}

				for (Map.Entry<String, ApiKeyInfo> entry : apiKeysByPackage
						.entrySet()) {
					ContentValues cv = new ContentValues();

					cv.put("package",
							entry.getKey());
					cv.put("apikey",
							entry.getValue().apiKey);

					cv.put("update_time", entry
							.getValue().updateTime);

					resolver.update(uri, cv, null, null);
				}

				// The rest compares the key this package now holds with the key its last stored
				// profig was fetched for. Packages with no known key, or no stored profig key, are
				// skipped.
				ApiKeyInfo myApiKeyInfo = apiKeysByPackage
						.get(resInfo.serviceInfo.packageName);
				if (myApiKeyInfo == null) {
					continue;
				}
				String apiKey = myApiKeyInfo.apiKey;
				if (apiKey == null) {
					continue;
				}

				uri = PresageProvider.getUri(PresageProvider.Table.MY_PROFIG_APIKEY, providerInfo.authority);

				// get last api key from profig
				if (uri == null) {
					uri = PresageProvider
							.getUri(PresageProvider.Table.MY_PROFIG_APIKEY,
									providerInfo.authority);
				}

				if (uri == null) {
					continue;
				}

				String lastApiKey = null;
				cursor = null;

				try {
					cursor = resolver.query(uri, null, null, null, null);

					if (cursor != null) {
						if (cursor.moveToLast()) {
							lastApiKey = cursor
									.getString(cursor
											.getColumnIndex("v"));
						}
						cursor.close();
					}
				} catch (Exception e) {
					Logger.error(
							TAG,
							"the package name ("
									+ resInfo.serviceInfo.packageName
									+ ") is not found or is dead", e);
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e) {
							Logger.debug(TAG, "cursor close error");
						}
					}
				}

				if (lastApiKey == null) {
					continue;
				}

				// A different key means the cached profig belongs to another key, so the whole
				// PROFIG table of this provider is deleted.
				if (!apiKey.equals(lastApiKey)) {
					Logger.warn(TAG, "api key is changed");
					resolver.delete(
							PresageProvider.getUri(
									PresageProvider.Table.PROFIG,
									providerInfo.authority), null, null);
				}
			} catch (Exception e) {
				Logger.error(
						TAG,
						"the package name ("
								+ resInfo.serviceInfo.packageName
								+ ") is not found or is dead", e);
			}
		}
	}

	/**
	 * Reports whether this app's own provider holds a raw profig JSON value: true when the last
	 * row of PROFIG_JSON has a non-null "v". A missing table, an empty table or any error returns
	 * false.
	 */
	public static boolean isProfigSaved(Context context) {
		if (context == null) {
			return false;
		}

		Cursor cursor = null;
		String lastRawProfig = null;
		try {
			io.presage.provider.ContentResolverWrapper resolver = new io.presage.provider.ContentResolverWrapper(
					context.getContentResolver());

			cursor = resolver.query(PresageProvider.getUri(
					PresageProvider.Table.PROFIG_JSON,
					PresageProvider.getAuthority(context)), null, null, null, null);

			if (cursor == null) {
				Uri uri = PresageProvider.getUri(PresageProvider.Table.PROFIG_JSON,
						PresageProvider.getAuthority(context));
				cursor = resolver.query(uri, null, null, null, null);
			}

			if (cursor != null) {
				if (cursor.moveToLast()) {
					lastRawProfig = cursor
							.getString(cursor
									.getColumnIndex("v"));
				}
				cursor.close();
			}
		} catch (Exception e) {
			Logger.error(TAG, "isProfigSaved error", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.error(TAG, "close cursor error", e);
				}
			}
		}

		return lastRawProfig != null;
	}
}
