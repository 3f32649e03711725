/*
 * Shared set-up of the call blocker tests: a fresh fake phone, app singletons built anew for each
 * test's application, and helpers that wait for the adapters' loading threads and click through
 * the popup menus and dialogs as a user would.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.dialer.icaller.FakePhone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public abstract class BlockBaseTest {
    Application app;

    @Before
    public void freshPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FakePhone.install();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.READ_CALL_LOG);
        forget();
    }

    /** Singletons and the call state would otherwise outlive the test's application. */
    @After
    public void forget() throws Exception {
        setStatic(AppPrefs.class, "instance", null);
        setStatic(ContactsDatabase.class, "instance", null);
        setStatic(PhoneCallReceiver.class, "lastState", 0);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (background loaders post to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 750 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /** The texts that the list's rows show in the view with id textId. */
    static List<String> rows(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The root view of the window shown last (a popup menu, a context menu). */
    static View topWindow() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(global);
        return (View) roots.get(roots.size() - 1);
    }

    /** Clicks the item with this title in the popup menu that is showing. */
    static void clickPopupItem(String title) throws Exception {
        ListView menu = find(topWindow(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The first view of this type in the tree. */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
