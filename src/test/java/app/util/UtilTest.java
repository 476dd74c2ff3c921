/*
 * Checks two app.util helpers. ObjectStack hands items back last in, first out and rejects a pop
 * from an empty stack. AndroidRuntimeDetector keeps the answer from its first reading of the
 * java.runtime.name property.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {
    @Test
    public void stackPopsInReverseOrderAndThrowsWhenEmpty() {
        ObjectStack<String> stack = new ObjectStack<>(2);
        stack.push("a");
        stack.push("b");
        assertEquals("b", stack.pop());
        assertEquals("a", stack.pop());
        assertTrue(stack.isEmpty());
        try {
            // If pop returns instead of throwing, the AssertionError below fails the test; the
            // catch accepts only IndexOutOfBoundsException.
            stack.pop();
            throw new AssertionError("pop on an empty stack must throw");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void runtimeDetectorReadsTheRuntimeNameOnce() {
        String saved = System.getProperty("java.runtime.name");
        try {
            System.setProperty("java.runtime.name", "Android Runtime");
            AndroidRuntimeDetector detector = new AndroidRuntimeDetector();
            assertTrue(detector.isAndroidRuntime());
            // Clearing the property leaves the existing detector's answer unchanged, while a fresh
            // detector no longer sees the Android name.
            System.clearProperty("java.runtime.name");
            assertTrue(detector.isAndroidRuntime());
            assertFalse(new AndroidRuntimeDetector().isAndroidRuntime());
        } finally {
            System.setProperty("java.runtime.name", saved);
        }
    }
}
