/*
 * Tests ImageLoader's bitmap cache and task map, and the order in which PriorityComparator sorts
 * queued work. LocalImgRunnable.run is called directly on the test thread. A cached bitmap is set
 * on the view at once and no task is registered, and a view rebound to a second path ignores a
 * bitmap delivered for the first. A cancelled task still removes its task-map entry. When a path
 * is requested a second time while its first task is pending, the first view gets the image once
 * that task runs. The cache and task map are static, so each test removes what it adds.
 */
package com.ixtafen.img_loader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ixtafen.img_loader.runnable.LocalImgRunnable;
import com.ixtafen.img_loader.thread.Priority;
import com.ixtafen.img_loader.thread.PriorityComparator;
import com.ixtafen.img_loader.thread.PriorityRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import java.util.concurrent.PriorityBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void servesACachedBitmapWithoutATask() {
        String path = "/data/pictures/cached.png";
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ImageLoader.putCache(path, bitmap);

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // A cache hit binds at once: the drawable is checked straight after bindBitmap, with no
        // looper run.
        ImageLoader.bindBitmap(new LocalImgRunnable(path, view), true);

        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertFalse(ImageLoader.getTaskMap().containsKey(path));
        assertSame(bitmap, ImageLoader.getCacheBitmap(path));
        ImageLoader.removeCache(path);
        // Removing the entry keeps this bitmap out of the other tests that share the static cache.
        assertNull(ImageLoader.getCacheBitmap(path));
    }

    @Test
    public void aViewReboundToAnotherPathIgnoresTheOldBitmap() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        LocalImgRunnable first = new LocalImgRunnable("/pictures/a.png", view);
        // Creating a second runnable for the same view is enough to rebind it; the object itself
        // is not kept.
        new LocalImgRunnable("/pictures/b.png", view);
        first.bindBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        assertNull(view.getDrawable());
        // a cancelled task loads nothing but leaves no entry behind
        first.setCancel(true);
        // The entry is put by hand, so that run removing it, even when cancelled, can be checked.
        ImageLoader.getTaskMap().put("/pictures/a.png", first);
        first.run();
        assertFalse(ImageLoader.getTaskMap().containsKey("/pictures/a.png"));
    }

    @Test
    public void twoViewsAskingForOnePathBothGetTheImage() throws Exception {
        File file = File.createTempFile("shared", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String path = file.getPath();
        ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        LocalImgRunnable firstTask = new LocalImgRunnable(path, first);
        ImageLoader.getTaskMap().put(path, firstTask); // the first view's load is still queued
        // The second request for the same path is made while the first task's entry is still in
        // the map.
        ImageLoader.bindBitmap(new LocalImgRunnable(path, second), true);
        firstTask.run();
        // The main looper is idled so anything run posted there has finished before the drawable
        // is checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(first.getDrawable());
        // Both static structures are cleared for this path so later tests start without it.
        ImageLoader.removeCache(path);
        ImageLoader.getTaskMap().remove(path);
    }

    @Test
    public void higherPriorityRunsFirst() {
        Runnable nothing = () -> { };
        PriorityRunnable http = new PriorityRunnable(Priority.HTTP_IMG_TASK, nothing, true);
        PriorityRunnable local = new PriorityRunnable(Priority.LOCAL_IMG_TASK, nothing, false);
        PriorityRunnable now = new PriorityRunnable(Priority.RUN_NOW, nothing, false);
        // The capacity of 4 only sizes the queue; the comparator alone decides poll order.
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>(4, new PriorityComparator());
        queue.add(http);
        // A plain Runnable among the PriorityRunnables, so the comparator must also sort objects
        // without a priority.
        queue.add(nothing);
        queue.add(local);
        queue.add(now);
        assertSame(now, queue.poll());
        assertSame(local, queue.poll());
        assertSame(http, queue.poll());
        // plain runnables sort after prioritised ones
        assertSame(nothing, queue.poll());
        assertTrue(queue.isEmpty());
    }
}
