/*
 * Robolectric tests for runtime permission requests. The RNGRP module's request reports denied
 * permissions to its JavaScript callback, and PermissionFragment checks grants against the app.
 */
package com.cyrano.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.cyrano.Host;
import com.cyrano.modules.rngrp.RNGRPModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private static ReadableArray array(String... values) {
        return Arguments.makeNativeArray(Arrays.asList(values));
    }

    @Test
    public void requestReportsTheDeniedPermissionsToJs() {
        Host host = new Host(null);
        List<String> answer = new ArrayList<>();
        // The display names and rationales run parallel to the permissions, one entry for each.
        host.<RNGRPModule>module("RNGRP").request(array(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
                array("麦克风", "相机"), array("语音输入", "扫码"), args -> answer.add(Arrays.toString(args)));
        Host.idle();
        // This grants the first permission and denies the second, so the callback expects false
        // overall and a list holding only CAMERA.
        host.answerPermissions(true, false);
        assertEquals(List.of("[false, [\"android.permission.CAMERA\"]]"), answer);
        // After the answer, no fragment is left on the activity.
        assertTrue(host.activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void namesAndRationalesMustMatchInLength() {
        Host host = new Host(null);
        // Null rationales beside one name count as a length mismatch and throw.
        assertThrows(IllegalArgumentException.class, () -> host.<RNGRPModule>module("RNGRP")
                .request(array(Manifest.permission.CAMERA), array("相机"), null, args -> { }));
    }

    @Test
    public void hasAllPermissionsOnlyWhenEveryOneIsGranted() {
        Host host = new Host(null);
        PermissionFragment fragment = new PermissionFragment();
        fragment.setPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, null, null);
        // Granting one of the two permissions is not enough; true comes only after the second
        // grant.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(fragment.hasAllPermissions(host.app));
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(fragment.hasAllPermissions(host.app));
    }
}
