/*
 * Checks that telrerioSnsHandler.openShareLink asks for storage permission first and shares
 * nothing until it is granted. Once it is granted, it must send the text and a copy of the image
 * from external storage through a chooser.
 */
package com.telrerio.telrerioSDK.sns;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.telrerio.telrerioSDK.GameTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class telrerioSnsHandlerTest extends GameTestBase {

	@Test
	public void shareWaitsForStoragePermissionThenSendsTheImage() throws Exception {
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
		File image = new File(app.getCacheDir(), "shot.png");
		Files.write(image.toPath(), png);
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

		// The shadow records the permission request, and it shows up as a started
		// request-permissions activity.
		telrerioSnsHandler.openShareLink("Score", "I won", image.getPath());
		assertArrayEquals(storage, shadowOf(app).getLastRequestedPermission().requestedPermissions);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
		// Request code 1 with a denial must start nothing.
		app.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(app).getNextStartedActivity());

		// Grants the permission in the shadow too, so a permission check made while handling the
		// result also passes.
		shadowOf(app.getApplication()).grantPermissions(storage);
		app.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertEquals("Score", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I won", send.getStringExtra(Intent.EXTRA_TEXT));
		// The image is expected to be copied to attach.png at the external storage root and shared
		// by that file URI, byte for byte.
		File attach = new File(Environment.getExternalStorageDirectory(), "attach.png");
		assertEquals(Uri.fromFile(attach), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(png, Files.readAllBytes(attach.toPath()));
	}
}
