/*
 * HOST STAND-IN: starts the app as its host would, and shows what it shows. It starts the CMS
 * stand-in with its content file, launches FenvotixActivity from the launcher on the Robolectric
 * phone, follows the splash to the tab screen, prints the header, the tabs and the current tab's
 * screen, and saves a screenshot to target/start.png.
 *
 *     mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;

import cms.CmsServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CmsServer cms = CmsServer.start(new File(System.getProperty("content", "stubs/cms/content.xml")), 0);
        System.setProperty("cms.url", cms.url());
        Phone.prepare();
        MainActivity main = Phone.start(Phone.splash(Phone.launcherIntent()).get(0));
        Phone.fix();
        Phone.settle();

        System.out.println("Header: " + ((TextView) main.findViewById(R.id.headerText)).getText());
        TabWidget tabs = main.getTabWidget();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + ((TextView) tabs.getChildAt(i).findViewById(R.id.tabText)).getText()
                    + (i == main.getTabHost().getCurrentTab() ? "  (showing)" : ""));
        }
        Activity screen = main.getLocalActivityManager().getCurrentActivity();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + texts(screen.getWindow().getDecorView()));

        View decor = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        cms.stop();
    }

    /** The texts the view shows, in order. */
    private static String texts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            return " | " + ((TextView) view).getText();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
