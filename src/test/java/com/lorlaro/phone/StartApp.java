package com.lorlaro.phone;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.lorlaro.phone.activity.MainActivity;

/**
 * The start command (README): starts the app from its launcher under Robolectric against the server
 * stand-in, lets the splash, the first-run guide and the guide overlay pass (a tap, as a user does),
 * waits until the book tab shows the server's recommended books (indexList), prints what the main
 * screen shows and saves a screenshot to target/screenshot.png. Run it with: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        View guide = main.findViewById(R.id.guide_layout);
        // The guide overlay appears only on the first run.
        if (guide.getVisibility() == View.VISIBLE) {
            // the tap opens the side menu, which closes itself 2 s later
            click(guide);
            pass(2500);
        }
        final GridView books = (GridView) main.findViewById(R.id.book_fragment_gridview);
        // Waits until the grid has a child view for every book, so the screenshot shows them all.
        waitUntil(() -> books.getAdapter() != null && books.getAdapter().getCount() > 0
                && books.getChildCount() == books.getAdapter().getCount());
        // Gives the covers time to load before the screen is drawn.
        pass(1000);
        waitUntil(() -> true);
        View root = main.getWindow().getDecorView();
        System.out.println("=== " + main.getClass().getSimpleName() + " shows " + books.getAdapter().getCount()
                + " books:\n" + screenText(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png.getAbsolutePath());
    }
}
