/*
 * HOST CONFIGURATION for Robolectric, the app's host here (named in robolectric.properties).
 * Robolectric's default shadows fake TabActivity and TabHost: the tab host is detached, Intent
 * tabs never start and a child's getParent() is null. These shadows let Android's own TabActivity,
 * TabHost, ActivityGroup and LocalActivityManager code run, as on a phone. Robolectric also refuses
 * every implicit service intent, where Android refuses them only for apps that target a level
 * above 19: ServiceIntents applies Android's rule.
 */
package host;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

public final class RealTabShadows {
    private RealTabShadows() {}

    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @Implementation protected Activity getParent() { return ReflectionHelpers.getField(realActivity, "mParent"); }
    }

    @Implements(TabActivity.class) public static class RealTabActivity extends RealParentActivity {}

    @Implements(TabHost.class) public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class) public static class RealTabSpec {}

    /** SDK 35's ActivityThread.performLaunchActivity asks the package manager about the SDK sandbox. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false, minSdk = 34)
    public static class NoSdkSandbox {
        /**
         * Always false here; Android answers true for an intent aimed at the SDK sandbox's own
         * activity.
         */
        @Implementation protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) { return false; }
    }

    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ServiceIntents extends ShadowContextImpl {
        @Implementation
        @Override
        protected void validateServiceIntent(Intent service) {
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.KITKAT) {
                super.validateServiceIntent(service);
            }
        }
    }
}
