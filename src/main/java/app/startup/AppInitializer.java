package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import com.pumatv.one.R;

import androidx.core.os.TraceCompat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Discovers the initializers declared in the manifest metadata and creates each
// component once, after its dependencies.
public final class AppInitializer {
   /**
    * Guards only the one-time construction in getInstance; later reads skip it.
    */
   public static final Object LOCK = new Object();
   /**
    * Volatile so the unlocked first check in getInstance sees a fully built instance published by
    * another thread.
    */
   public static volatile AppInitializer instance;
   public final Context appContext;
   public final HashMap<Class<?>, Object> createdComponents;
   public final HashSet<Class<? extends Initializer<?>>> discoveredInitializers;

   public AppInitializer(Context context) {
      // Holds the application context, so keeping the singleton never keeps the caller's activity
      // alive.
      this.appContext = context.getApplicationContext();
      this.discoveredInitializers = new HashSet<>();
      this.createdComponents = new HashMap<>();
   }

   public static AppInitializer getInstance(Context context) {
      if (instance == null) {
         synchronized (LOCK) {
            if (instance == null) {
               instance = new AppInitializer(context);
            }
         }
      }

      return instance;
   }

   public final void discoverComponents(Bundle metadata) {
      // Only metadata entries whose value equals this string name initializers; null metadata
      // discovers nothing.
      String startupValue = this.appContext.getString(R.string.androidx_startup);
      if (metadata != null) {
         try {
            // Classes on the current dependency path, shared across every top-level call in this
            // pass.
            Set<Class<?>> initializing = new HashSet<>();

            for (String name : metadata.keySet()) {
               if (startupValue.equals(metadata.getString(name, null))) {
                  Class<?> component = Class.forName(name);
                  // Names that resolve to a non-Initializer class are skipped; unresolvable names
                  // abort with StartupException.
                  if (Initializer.class.isAssignableFrom(component)) {
                     this.discoveredInitializers.add((Class<? extends Initializer<?>>) component);
                  }
               }
            }

            for (Class<? extends Initializer<?>> component : this.discoveredInitializers) {
               this.initializeComponent(component, initializing);
            }
         } catch (ClassNotFoundException e) {
            throw new StartupException(e);
         }
      }

   }

   public final <T> T initializeComponent(Class<? extends Initializer<?>> component, Set<Class<?>> initializing) {
      Object componentNew;
      boolean tracingEnabled = TraceCompat.isEnabled();
      try {
         if (tracingEnabled) {
            Trace.beginSection(component.getSimpleName());
         }
         // A class already on the path means a cycle, e.g. A depends on B and B on A.
         if (initializing.contains(component)) {
            String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
            throw new IllegalStateException(message);
         }

         if (!createdComponents.containsKey(component)) {
            initializing.add(component);
            try {
               Initializer<?> initializer = component.getDeclaredConstructor().newInstance();
               List<Class<? extends Initializer<?>>> depClasses = initializer.dependencies();
               if (!depClasses.isEmpty()) {
                   for (Class<? extends Initializer<?>> depClass : depClasses) {
                       if (!createdComponents.containsKey(depClass)) {
                           // Dependencies are created depth-first, so they are in
                           // createdComponents before this create runs.
                           initializeComponent(depClass, initializing);
                       }
                   }
               }
               Object created = initializer.create(this.appContext);
               // Removed from the path only after create returns, so a class is never recorded
               // half-built.
               initializing.remove(component);
               createdComponents.put(component, created);
               componentNew = created;
            } catch (Throwable throwable) {
               // Also wraps a cycle or failure from a nested dependency, so callers see
               // StartupException.
               throw new StartupException(throwable);
            }
         } else {
            componentNew = createdComponents.get(component);
         }
      } finally {
         Trace.endSection();
      }

      return (T) componentNew;
   }
}
