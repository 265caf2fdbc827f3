/*
 * Headless fragment that requests a set of runtime permissions once and can overlay each
 * permission's name and rationale on the activity window while the system prompt is shown. Callers
 * pass arrays through setPermissions and fill the listener and fragmentManager fields before
 * adding it. onCreate registers the launcher, onResume adds the overlay and launches the request,
 * and onPermissionResult removes the overlay, calls exactly one listener and removes the fragment.
 */
package com.cyrano.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.example.kmpf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionFragment extends Fragment {

    /**
     * Must be set by setPermissions before the fragment resumes, since hasAllPermissions and the
     * launch both read it.
     */
    private String[] permissions = null;

    /**
     * Parallel to permissionRationales: entry i of each forms one row of the overlay.
     */
    private String[] permissionNames;

    private String[] permissionRationales;

    /**
     * Either this or deniedListener is called once per result, so both must be set before the
     * system prompt returns.
     */
    PermissionCallbacks.OnGrantedListener grantedListener;

    PermissionCallbacks.OnDeniedListener deniedListener;
    FragmentManager fragmentManager;
    private ActivityResultLauncher<String[]> permissionLauncher;

    /**
     * Stops later onResume calls, such as the one after the system prompt closes, from launching
     * the request again; setPermissions resets it.
     */
    private boolean requested = false;

    private WindowManager windowManager;
    private View rationaleView;
    /**
     * A result map with no FALSE entries, including an empty one, counts as all granted; the
     * overlay is removed first so it never outlives the request.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        if (rationaleView != null) {
            if (windowManager != null) {
                windowManager.removeView(rationaleView);
            }
            rationaleView = null;
        }
        Set<String> keySet = result.keySet();
        List<String> deniedPermissions = new ArrayList<>(keySet.size());
        for (String permission : keySet) {
            if (Boolean.FALSE.equals(result.get(permission))) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            grantedListener.onGranted();
        } else {
            deniedListener.onDenied(deniedPermissions);
        }
        // The fragment removes itself once it has reported; commit schedules the removal rather
        // than running it at once.
        this.fragmentManager.beginTransaction().remove(this).commit();
    }

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    boolean hasAllPermissions(Context context) {
        for (String permission: this.permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected View buildRationaleView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // No parent is given here; the layout params come from WindowManager when onResume adds
        // the view.
        View view = inflater.inflate(R.layout.request_permission_rationale, null, false);
        ViewGroup rootView = view.findViewById(R.id.rational_root);
        // Clears any children the layout declares so only generated rows remain.
        rootView.removeAllViews();
        int length = (this.permissionNames == null || this.permissionNames.length < 1) ? 0 : this.permissionNames.length;
        for (int i = 0; i < length; i++) {
            View permissionView = inflater.inflate(R.layout.request_permission_rationale_item, rootView, false);
            TextView permissionNameView = permissionView.findViewById(R.id.permission_name);
            TextView permissionRationalView = permissionView.findViewById(R.id.permission_rational);

            permissionNameView.setText(this.permissionNames[i]);
            permissionRationalView.setText(this.permissionRationales[i]);

            rootView.addView(permissionView);
        }

        return view;
    }

    boolean hasRationale() {
        return this.permissionNames != null && this.permissionNames.length >= 1;
    }

    /**
     * Names and rationales must both be null, giving no overlay, or both non-empty and of equal
     * length; e.g. (["Camera"], null) or ([], []) throws IllegalArgumentException.
     */
    void setPermissions(String []permissions, String []permissionsName, String []permissionsRational) {
        if (permissionsName == null || permissionsRational == null || permissionsName.length <= 0 || permissionsRational.length <= 0 ||
            permissionsName.length != permissionsRational.length) {
            if (permissionsName != null || permissionsRational != null) {
                throw new IllegalArgumentException("permissionsName and permissionsRational must have same length");
            }

            this.permissions = permissions;
            this.requested = false;

            return;
        }
        this.permissions = permissions;
        this.permissionNames = permissionsName;
        this.permissionRationales = permissionsRational;

        this.requested = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because AndroidX needs result callbacks registered before the
        // fragment is started.
        this.permissionLauncher = this.registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionResult
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.requested) {
            this.requested = true;
            this.rationaleView = this.hasRationale() ? this.buildRationaleView() : null;
            if (this.rationaleView != null) {
                // Show the rationale overlay at the top of the window while the system dialog is up
                this.windowManager = this.requireActivity().getWindowManager();
                DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
                WindowManager.LayoutParams rationaleViewLayoutParams = new WindowManager.LayoutParams();
                // Screen width minus 32 dp, e.g. 1080 px at density 3 gives 1080 - 96 = 984 px.
                rationaleViewLayoutParams.width = displayMetrics.widthPixels - ((int) (32 * displayMetrics.density));
                rationaleViewLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                rationaleViewLayoutParams.gravity = Gravity.TOP;
                this.windowManager.addView(this.rationaleView, rationaleViewLayoutParams);
            }
            // The request runs whether or not an overlay is shown; the answer comes back through
            // onPermissionResult.
            this.permissionLauncher.launch(this.permissions);
        }
    }
}
