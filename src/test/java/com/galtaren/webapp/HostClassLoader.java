package com.galtaren.webapp;

/**
 * The JVM's own class loader for the tests (set by -Djava.system.class.loader in the pom). It
 * hides android.os.Build, whose static setup runs android-all's natives: RxJava probes for Android
 * by loading that class through the system class loader, outside Robolectric's sandbox, and would
 * fail there. The sandbox loads its own android.os.Build, so the app still sees SDK 35.
 */
public class HostClassLoader extends ClassLoader {

    static {
        registerAsParallelCapable();
    }

    public HostClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("android.os.Build")) {
            throw new ClassNotFoundException(name);
        }
        return super.loadClass(name, resolve);
    }
}
