/*
 * Starts PrincipalActivity under Robolectric with native graphics, so that drawing produces real
 * pixels. It lets the main looper run for two seconds of looper time, draws the whole window into
 * an ARGB bitmap and writes it as a PNG. The relative path target/screen.png needs an existing
 * target folder in the working directory, or FileOutputStream throws.
 */
package app.packs.ajedrezmotores;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start here: PrincipalActivity under Robolectric; the screen goes to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        // Runs the tasks posted during startup before the window is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = activity.getWindow().getDecorView();
        // The size comes from the window's layout; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
