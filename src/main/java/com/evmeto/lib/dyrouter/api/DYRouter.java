package com.evmeto.lib.dyrouter.api;

import android.app.Application;
import android.util.Log;

import com.evmeto.lib.dyrouter.annotation.Route;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds @Route providers and hands out one instance per provider.
 * <p>
 * {@link #init} scans the class path entry (directory or jar) that holds this class. A class file
 * is loaded only when its bytes name the Route annotation, and loading does not run its static
 * initializers. Each interface extending IDYProvider that a provider implements maps to that
 * provider, which is created on the first {@link #navigation} for it.
 */
public class DYRouter {

    private static final String TAG = "DYRouter";
    private static final String ROUTE_DESCRIPTOR = "L" + Route.class.getName().replace('.', '/') + ";";

    private static final DYRouter INSTANCE = new DYRouter();

    private final Map<Class<?>, Class<?>> providerClasses = new HashMap<>();
    private final Map<Class<?>, Object> providers = new HashMap<>();
    private volatile ThrowableCallback throwableCallback;

    private DYRouter() {
    }

    public static DYRouter getInstance() {
        return INSTANCE;
    }

    public static void init(Application application) {
        INSTANCE.scan(DYRouter.class.getClassLoader());
    }

    /**
     * Registers the callback for exceptions thrown while creating providers; replaces any earlier
     * one.
     */
    public void postException(ThrowableCallback callback) {
        throwableCallback = callback;
    }

    /**
     * The provider for the given interface, created once; null when none was found (or before
     * init) or when creating it failed.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T navigation(Class<T> service) {
        Object provider = providers.get(service);
        if (provider != null) {
            return (T) provider;
        }
        Class<?> providerClass = providerClasses.get(service);
        if (providerClass == null) {
            return null;
        }
        Object instance = providers.get(providerClass);
        if (instance == null) {
            try {
                instance = providerClass.getDeclaredConstructor().newInstance();
            } catch (Throwable t) {
                Log.e(TAG, "cannot create " + providerClass.getName(), t);
                ThrowableCallback callback = throwableCallback;
                if (callback != null) {
                    callback.onException(t);
                }
                return null;
            }
            // Keyed by class too, so a provider of several interfaces stays one instance.
            providers.put(providerClass, instance);
        }
        providers.put(service, instance);
        return (T) instance;
    }

    private synchronized void scan(ClassLoader loader) {
        List<String> names = new ArrayList<>();
        String self = DYRouter.class.getName().replace('.', '/') + ".class";
        URL url = loader.getResource(self);
        try {
            if (url == null) {
                Log.w(TAG, "cannot locate " + self);
            } else if ("file".equals(url.getProtocol())) {
                String path = URLDecoder.decode(url.getPath(), "UTF-8");
                File root = new File(path.substring(0, path.length() - self.length()));
                scanDirectory(root, "", names);
            } else if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                scanJar(jar, names);
            } else {
                Log.w(TAG, "cannot scan " + url);
            }
        } catch (IOException e) {
            Log.w(TAG, "scan failed", e);
        }
        // Sorted so that when two providers claim one interface the choice does not depend on
        // file order.
        Collections.sort(names);
        for (String name : names) {
            register(loader, name);
        }
    }

    private void scanDirectory(File dir, String packagePrefix, List<String> names) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                scanDirectory(file, packagePrefix + name + ".", names);
            } else if (isCandidateName(name)) {
                InputStream in = new FileInputStream(file);
                try {
                    if (namesRoute(in)) {
                        names.add(packagePrefix + name.substring(0, name.length() - ".class".length()));
                    }
                } finally {
                    in.close();
                }
            }
        }
    }

    private void scanJar(JarFile jar, List<String> names) throws IOException {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            if (!entry.isDirectory() && isCandidateName(name)) {
                InputStream in = jar.getInputStream(entry);
                try {
                    if (namesRoute(in)) {
                        names.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                    }
                } finally {
                    in.close();
                }
            }
        }
    }

    /**
     * Top-level classes only.
     */
    private static boolean isCandidateName(String name) {
        return name.endsWith(".class") && name.indexOf('$') < 0;
    }

    /**
     * Whether the class file's bytes contain the Route type descriptor (stored as plain ASCII in
     * the constant pool).
     */
    private static boolean namesRoute(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return new String(buffer.toByteArray(), "ISO-8859-1").contains(ROUTE_DESCRIPTOR);
    }

    private void register(ClassLoader loader, String className) {
        Class<?> providerClass;
        try {
            providerClass = Class.forName(className, false, loader);
        } catch (Throwable t) {
            Log.w(TAG, "cannot load " + className, t);
            return;
        }
        if (!providerClass.isAnnotationPresent(Route.class)) {
            return;
        }
        List<Class<?>> services = new ArrayList<>();
        for (Class<?> type = providerClass; type != null; type = type.getSuperclass()) {
            collectServices(type.getInterfaces(), services);
        }
        for (Class<?> service : services) {
            Class<?> existing = providerClasses.get(service);
            if (existing == null) {
                providerClasses.put(service, providerClass);
            } else {
                Log.w(TAG, service.getName() + " has two providers, keeping " + existing.getName());
            }
        }
    }

    private static void collectServices(Class<?>[] interfaces, List<Class<?>> services) {
        for (Class<?> type : interfaces) {
            if (type != IDYProvider.class && IDYProvider.class.isAssignableFrom(type) && !services.contains(type)) {
                services.add(type);
            }
            collectServices(type.getInterfaces(), services);
        }
    }
}
