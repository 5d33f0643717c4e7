/*
 * Tests how the startup initializer finds and creates components. It reads class names from a
 * metadata Bundle, keeping only entries whose value equals the androidx_startup string. It creates
 * each component after its dependencies and stores each result in createdComponents under the
 * component's class. Cycles, failing create calls and unknown class names all end in
 * StartupException. Base and Top append to the static created list, so its order shows creation
 * order.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;

import com.pumatv.one.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storage.RealmController;
import storage.StoreInitializer;

/** The startup components of the manifest, dependencies first; cycles and failures. */
@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {
    /**
     * Static, so it keeps entries across tests; any test that checks order must clear it first.
     */
    static final List<String> created = new ArrayList<>();

    public static class Base implements Initializer<String> {
        @Override
        public String create(Context context) {
            created.add("base");
            return "base";
        }

        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.emptyList();
        }
    }

    /**
     * Depends on Base, so discovering both must create Base before Top.
     */
    public static class Top implements Initializer<String> {
        @Override
        public String create(Context context) {
            created.add("top");
            return "top";
        }

        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.<Class<? extends Initializer<?>>>singletonList(Base.class);
        }
    }

    /**
     * Names itself as its only dependency, the smallest possible cycle.
     */
    public static class Loop implements Initializer<String> {
        @Override
        public String create(Context context) {
            return "loop";
        }

        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.<Class<? extends Initializer<?>>>singletonList(Loop.class);
        }
    }

    /**
     * Inherits Base's empty dependency list and throws from create, so only the failure path is
     * exercised.
     */
    public static class Broken extends Base {
        @Override
        public String create(Context context) {
            throw new IllegalStateException("broken");
        }
    }

    /**
     * Builds metadata the way the manifest would, mapping each class name to the startup marker,
     * plus one entry with another value that must be skipped. Discovery runs inside
     * discoverComponents, so any StartupException is thrown from this helper.
     */
    private static AppInitializer discover(Class<?>... components) {
        Bundle metadata = new Bundle();
        String startup = RuntimeEnvironment.getApplication().getString(R.string.androidx_startup);
        for (Class<?> c : components) metadata.putString(c.getName(), startup);
        metadata.putString("not.a.component", "other value");
        AppInitializer initializer = new AppInitializer(RuntimeEnvironment.getApplication());
        initializer.discoverComponents(metadata);
        return initializer;
    }

    @Test
    public void theAppStartCreatesTheStoreDeclaredInTheManifest() {
        // Uses the app-wide instance built from the real manifest; the entry under
        // StoreInitializer must be the RealmController that its create returned.
        Object store = AppInitializer.getInstance(RuntimeEnvironment.getApplication()).createdComponents.get(StoreInitializer.class);
        assertTrue(store instanceof RealmController);
    }

    @Test
    public void aDependencyIsCreatedFirstAndOnce() {
        created.clear();
        // Top is listed before Base, so the order must come from dependencies and not from the
        // Bundle. A size of 2 shows that Base, reached both directly and through Top, is created
        // once, and that the other-value entry adds nothing.
        AppInitializer initializer = discover(Top.class, Base.class);
        assertEquals(2, initializer.createdComponents.size());
        assertEquals("base", created.get(0));
        assertEquals(2, created.size());
    }

    @Test
    public void cyclesFailuresAndUnknownNamesEndInStartupException() {
        // A fresh initializer for each bad class; fail only runs if discover returns normally.
        for (Class<?> bad : new Class<?>[]{Loop.class, Broken.class}) {
            try {
                discover(bad);
                fail(bad.getSimpleName());
            } catch (StartupException expected) {
                // the wrapped cause tells what went wrong
            }
        }
        // A marker entry naming a class that cannot be loaded must surface as a
        // ClassNotFoundException cause.
        Bundle metadata = new Bundle();
        metadata.putString("no.such.Component", RuntimeEnvironment.getApplication().getString(R.string.androidx_startup));
        try {
            new AppInitializer(RuntimeEnvironment.getApplication()).discoverComponents(metadata);
            fail("unknown class");
        } catch (StartupException expected) {
            assertTrue(expected.getCause() instanceof ClassNotFoundException);
        }
    }
}
