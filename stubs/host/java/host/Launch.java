package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.melbevio.sport360.service.net.HttpClientCallBack;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * The app's host on these machines, not app code: it starts the stub server, then starts the app
 * under Robolectric as Android would (the Application from the manifest, then the launcher intent,
 * with optional string extras as a notification tap carries them), lets the first screen load and
 * saves it as target/screens/&lt;activity&gt;.png. Run it with
 * {@code mvn -B -q test -Dtest=Launch [-Dextras=matchid=1107,event=GOL]}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @BeforeClass
    public static void useStubServer() throws Exception {
        // The app's hosts stay as they are: the stub server is the JVM's HTTP proxy. Set before the
        // Application is created, since it goes to the network as it starts.
        if (System.getProperty("http.proxyPort") == null) {
            System.setProperty("http.proxyPort", String.valueOf(StubServer.start(0)));
            System.setProperty("http.proxyHost", "127.0.0.1");
        }
    }

    @Test
    public void launch() throws Exception {
        Intent extras = new Intent();
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) extras.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        Activity activity = start(extras);
        idle(5000);
        activity = shown(activity);
        File png = screenshot(activity);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " saved to " + png);
    }

    /** Starts the launcher activity of the app's manifest, with the extras of the given intent. */
    public static Activity start(Intent extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A phone has a native library dir; Fresco.initialize reads it.
        File natives = new File("target/native-libs");
        natives.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = natives.getAbsolutePath();
        // A phone's public folders (Pictures, ...) lie in its external storage, as FileProvider's
        // external-path expects.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtras(extras);
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper for about that long, while answers come in from the network threads. */
    public static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Makes the given service call and waits for its answer; a failure is thrown. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Consumer<HttpClientCallBack<T>> call) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Object[] result = new Object[1];
        call.accept(new HttpClientCallBack<T>() {
            @Override
            public void onSuccess(T response) {
                result[0] = response;
                done.countDown();
            }

            @Override
            public void onFailure(Exception error) {
                result[0] = error;
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS))
            throw new AssertionError("no answer");
        if (result[0] instanceof Exception)
            throw (Exception) result[0];
        return (T) result[0];
    }

    /** The activity in front: the one the given activity started last, started as Android would. */
    public static Activity shown(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(type, next).setup().get();
                idle(3000);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            next = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /** Draws the activity's window into target/screens/&lt;activity&gt;.png. */
    public static File screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
