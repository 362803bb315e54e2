/*
 * Stand-in for the Presage SDK's ContentResolverWrapper (an ad SDK, not part of this project):
 * hands each call on to the ContentResolver.
 */
package io.presage.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class ContentResolverWrapper {
	private final ContentResolver resolver;

	public ContentResolverWrapper(ContentResolver resolver) {
		this.resolver = resolver;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		return resolver.update(uri, values, where, selectionArgs);
	}

	public int delete(Uri uri, String where, String[] selectionArgs) {
		return resolver.delete(uri, where, selectionArgs);
	}
}
