/*
 * Starts the game for a test and reaches past Java access rules. The canvas that startAndHold
 * returns is the object the reflective helpers read, write and call into. Every reflective failure
 * becomes an AssertionError, so a test fails on it without declaring checked exceptions.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.ixtatec.wsc20082d.WSC20082D;

/**
 * Runs the canvas from the test thread: starts the MIDlet, lets it load, then holds its game loop
 * on the MIDlet's own pause flag, and reaches the canvas's private members.
 */
final class Rig {

    static GameSettings startAndHold() throws InterruptedException {
        Phone.start();
        Phone.waitFor("the load", new Phone.Condition() {
            public boolean holds() {
                return Phone.canvas.loaded;
            }
        });
        WSC20082D.paused = true;
        // Gives the running loop time to reach the pause before the test starts changing shared
        // state.
        Thread.sleep(300);
        return Phone.canvas;
    }

    /**
     * Works on static fields only, since f.get(null) has no instance. getDeclaredField finds only
     * fields declared on c itself, not inherited ones.
     */
    static Object get(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(String name) {
        return ((Integer) get(GameSettings.class, name)).intValue();
    }

    /**
     * A Class target calls a static method, and any other object calls an instance method. Methods
     * are matched by name and argument count only, so the first overload of that arity in
     * getDeclaredMethods order wins. Primitive parameters take boxed arguments.
     */
    static Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    Throwable t = e.getCause();
                    if (t instanceof RuntimeException) throw (RuntimeException) t;
                    if (t instanceof Error) throw (Error) t;
                    throw new AssertionError(t);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }
}
