/*
 * Stand-in for the Presage SDK's content provider (an ad SDK, not part of this project). Each app
 * with the SDK shares its tables with the others through it, kept here in memory: "sdk" (the
 * SDK's build and version), "apikey" (the api key of each package), "aaid" and "profig" (key and
 * value rows). Several Table names read one key of the profig. An update without a selection
 * replaces the row of the same key, or adds it. A selection is one "column = value" test, the
 * value quoted or given as ?. Booleans are stored as 1 and 0, as SQLite does.
 */
package io.presage.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PresageProvider extends ContentProvider {
	public static final int BUILD = 200;
	public static final String VERSION = "2.0.0";

	private static final Pattern SELECTION = Pattern.compile("\\s*(\\w+)\\s*=\\s*(?:\\?|\"([^\"]*)\"|'([^']*)')\\s*");

	public enum Table {
		SDK_BUILD("sdk", null), SDK_VERSION("sdk", null), APIKEY("apikey", null), AAID("aaid", null),
		PROFIG("profig", null), MY_PROFIG_APIKEY("profig", "apikey"),
		DATA_OPTIN_ABOVE_V_2_1("profig", "data_optin_v21"), ADS_TIMEOUT("profig", "ads_timeout"),
		PROFIG_JSON("profig", "raw_string"), LAUNCH_OPTIN("profig", "launch_optin"),
		ADS_OPTIN("profig", "ads_optin");

		final String table;
		final String k;

		Table(String table, String k) {
			this.table = table;
			this.k = k;
		}

		String[] columns() {
			if (table.equals("sdk")) {
				return new String[] { "sdkbuild", "sdkversion" };
			}
			return table.equals("apikey") ? new String[] { "package", "apikey", "update_time" } : new String[] { "k", "v" };
		}

		String keyColumn() {
			return table.equals("sdk") ? null : table.equals("apikey") ? "package" : "k";
		}
	}

	private final Map<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();

	public static Uri getUri(Table table, String authority) {
		return Uri.parse("content://" + authority + "/" + table.name().toLowerCase(Locale.US));
	}

	public static String getAuthority(Context context) {
		return context.getPackageName() + ".presage";
	}

	@Override
	public boolean onCreate() {
		ContentValues sdk = new ContentValues();
		sdk.put("sdkbuild", BUILD);
		sdk.put("sdkversion", VERSION);
		rows("sdk").add(sdk);
		return true;
	}

	private static Table table(Uri uri) {
		return Table.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
	}

	private List<ContentValues> rows(String table) {
		if (!tables.containsKey(table)) {
			tables.put(table, new ArrayList<ContentValues>());
		}
		return tables.get(table);
	}

	private List<ContentValues> select(Table table, String selection, String[] args) {
		String column = null;
		String value = null;
		if (selection != null) {
			Matcher m = SELECTION.matcher(selection);
			if (!m.matches()) {
				throw new IllegalArgumentException("unsupported selection " + selection);
			}
			column = m.group(1);
			value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : args[0];
		}
		List<ContentValues> result = new ArrayList<ContentValues>();
		for (ContentValues row : rows(table.table)) {
			if ((table.k == null || table.k.equals(row.getAsString("k")))
					&& (column == null || value.equals(row.getAsString(column)))) {
				result.add(row);
			}
		}
		return result;
	}

	private static ContentValues stored(ContentValues values) {
		ContentValues row = new ContentValues(values);
		for (String key : values.keySet()) {
			if (values.get(key) instanceof Boolean) {
				row.put(key, values.getAsBoolean(key) ? 1 : 0);
			}
		}
		return row;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Table table = table(uri);
		String[] columns = projection != null ? projection : table.columns();
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : select(table, selection, selectionArgs)) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		rows(table(uri).table).add(stored(values));
		return uri;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Table table = table(uri);
		String key = table.keyColumn();
		List<ContentValues> matching = selection != null || key == null ? select(table, selection, selectionArgs)
				: select(table, key + " = ?", new String[] { values.getAsString(key) });
		for (ContentValues row : matching) {
			row.putAll(stored(values));
		}
		if (matching.isEmpty() && selection == null) {
			rows(table.table).add(stored(values));
			return 1;
		}
		return matching.size();
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		Table table = table(uri);
		List<ContentValues> matching = select(table, selection, selectionArgs);
		rows(table.table).removeAll(matching);
		return matching.size();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
